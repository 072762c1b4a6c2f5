package com.welteren.share.dy;

import androidx.core.content.FileProvider;

/**
 * 抖音分享专用 FileProvider，authority 为 {@code 包名 + .dyShareFileProvider}。
 */
public class DYShareFileProvider extends FileProvider {
}
