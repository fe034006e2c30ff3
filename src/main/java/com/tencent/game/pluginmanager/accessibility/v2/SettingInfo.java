package com.tencent.game.pluginmanager.accessibility.v2;

import java.util.LinkedList;
import java.util.List;

/**
 * A settings task for SettingManager: the steps to take on the system's settings screens, each
 * a text to find and tap.
 */
public class SettingInfo {

    public enum Step {
        ONE, TWO, THREE, FOUR, FIVE
    }

    public static class StepInfo {
        public Step step;
        /** Any one of these texts on screen is the element to tap. */
        public List<String> textsToFound;
        /** How long to wait for the texts, in ms. */
        public int timeout = 3000;
        /** Scroll the list forward while the texts are not on screen. */
        public boolean needScroll = false;
    }

    public static class TaskInfo {
        public LinkedList<StepInfo> steps = new LinkedList<StepInfo>();
        /** The last step turns the function on (true) or off (false). */
        public boolean toEnableFunction = true;
        /** Check the switch state on the last step rather than tapping blindly. */
        public boolean checkedIsEnabled = false;
        /** Go back to the app when the task ends, after backDelay ms. */
        public boolean needBack = true;
        public int backDelay = 300;
        /** The app whose screen to return to. */
        public String pkg;
        public TaskListener listener;
    }
}
