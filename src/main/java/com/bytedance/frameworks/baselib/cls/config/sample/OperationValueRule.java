/*
 * Holds one integer comparison from the sampling config, made of an operation code and its operand
 * list. matchRule applies it to a value such as an HTTP code or a duration. Codes map to enum
 * constants through a static table built once. The constructor checks neither the code nor the
 * list size; it relies on ApiSampleRuleAction having already validated both.
 */
package com.bytedance.frameworks.baselib.cls.config.sample;

import com.bytedance.frameworks.baselib.cls.utils.Logger;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationValueRule {
    private static final String TAG = "OperationValueRule";
    enum Operation {
        EQUAL(0),
        NOT_EQUAL(1),
        GREATER_EQUAL(2),
        LESS_EQUAL(3),
        GREATER_AND_LESS(4),
        IN(5),
        NOT_IN(6),
        ;

        private final int mValue;

        Operation(int mValue) {
            this.mValue = mValue;
        }

        public int getValue() {
            return mValue;
        }
    }

    private final List<Integer> mValueList = new ArrayList<>();
    private final Operation mOperation;

    /**
     * Filled from each constant's own value, so for example 4 maps to GREATER_AND_LESS, whatever
     * the declaration order.
     */
    private static final Map<Integer, Operation> sIntegerOperationMap = new HashMap<>();
    static {
        for(Operation operation : EnumSet.allOf(Operation.class)) {
            sIntegerOperationMap.put(operation.mValue, operation);
        }
    }

    /**
     * Values are copied into this rule's own list, so later changes to the caller's list do not
     * affect it.
     */
    OperationValueRule(int operation, List<Integer> values) {
        this.mOperation = sIntegerOperationMap.get(operation);
        mValueList.addAll(values);
    }

    public boolean matchRule(int intValue) {
        switch (this.mOperation) {
            case EQUAL:
                return intValue == mValueList.get(0);
            case NOT_EQUAL:
                return intValue != mValueList.get(0);
            case GREATER_EQUAL:
                return intValue >= mValueList.get(0);
            case LESS_EQUAL:
                return intValue <= mValueList.get(0);
            case GREATER_AND_LESS:
                // Both ends are inclusive: [200, 299] matches 200 and 299 and rejects 300.
                return intValue >= mValueList.get(0) && intValue <= mValueList.get(1);
            case IN:
                for (int value : mValueList) {
                    if (intValue == value) {
                        return true;
                    }
                }
                return false;
            // Returns true for any value that is not listed; a single equal entry returns false.
            case NOT_IN:
                for (int value : mValueList) {
                    if (intValue == value) {
                        return false;
                    }
                }
                return true;
            default:
                Logger.e(TAG, "invalid operation");
                return false;
        }
    }
}
