package com.umeng.analytics;

/**
 * Stand-in for Umeng's analytics agent: only its scenario types.
 */
public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL(0), E_UM_GAME(1);

        private final int value;

        EScenarioType(int value) {
            this.value = value;
        }

        public int toValue() {
            return value;
        }
    }
}
