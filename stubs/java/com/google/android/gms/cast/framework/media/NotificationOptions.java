// Stand-in for Google Cast's NotificationOptions: the cast notification's actions and target activity.
package com.google.android.gms.cast.framework.media;

import java.util.List;

public class NotificationOptions {
    private List<String> actions;
    private int[] compatActionIndices;
    private String targetActivityClassName;

    public List<String> getActions() { return actions; }

    public int[] getCompatActionIndices() { return compatActionIndices; }

    public String getTargetActivityClassName() { return targetActivityClassName; }

    public static class Builder {
        private final NotificationOptions options = new NotificationOptions();

        public Builder setActions(List<String> actions, int[] compatActionIndices) {
            options.actions = actions;
            options.compatActionIndices = compatActionIndices;
            return this;
        }

        public Builder setTargetActivityClassName(String className) { options.targetActivityClassName = className; return this; }

        public NotificationOptions build() { return options; }
    }
}
