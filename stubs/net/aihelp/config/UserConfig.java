/*
 * Builder setters write into one instance that build returns each time, so setter calls made after
 * build still change that config.
 */
package net.aihelp.config;

/**
 * Stand-in for the customer-support service's user settings: it only holds the values.
 */
public class UserConfig {
    private String userId;
    private String userName;
    private String serverId;
    private String userTags;
    private String customData;

    @Override
    public String toString() {
        return "userId=" + userId + " userName=" + userName + " serverId=" + serverId + " userTags=" + userTags + " customData=" + customData;
    }

    public static class Builder {
        private final UserConfig config = new UserConfig();

        public Builder setUserId(String userId) {
            config.userId = userId;
            return this;
        }

        public Builder setUserName(String userName) {
            config.userName = userName;
            return this;
        }

        public Builder setServerId(String serverId) {
            config.serverId = serverId;
            return this;
        }

        public Builder setUserTags(String userTags) {
            config.userTags = userTags;
            return this;
        }

        public Builder setCustomData(String customData) {
            config.customData = customData;
            return this;
        }

        public UserConfig build() {
            return config;
        }
    }
}
