package com.welteren.share.qq;

import androidx.core.content.FileProvider;

/**
 * FileProvider subclass used for the "<pkg>.qqShareFileProvider" authority of QQ sharing.
 */
public class QQShareFileProvider extends FileProvider {
}
