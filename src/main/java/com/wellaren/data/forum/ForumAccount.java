package com.wellaren.data.forum;

/** One forum module's account: the forum's flags and the signed-in member. */
public class ForumAccount {
    public final long moduleId;
    public final String forumUrl;
    /** The forum's flags; null until the config has loaded. */
    public ForumConfig forumConfig;
    /** The signed-in member; null for a guest. */
    public ForumUser user;

    public ForumAccount(long moduleId, String forumUrl) {
        this.moduleId = moduleId;
        this.forumUrl = forumUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isRestricted() {
        return user != null && user.restricted;
    }

    public boolean isGuestSearchEnabled() {
        return forumConfig != null && "1".equals(forumConfig.guestSearchEnabled);
    }

    public boolean isMessageEnabled() {
        return forumConfig != null && "1".equals(forumConfig.messageEnabled);
    }

    public boolean isConversationEnabled() {
        return forumConfig != null && "1".equals(forumConfig.conversationEnabled);
    }

    /** The forum's flags, each "1" (on) or "0" (off), null when the forum doesn't say. */
    public static class ForumConfig {
        public String guestPeopleEnabled;
        public String signUpEnabled;
        public String guestSearchEnabled;
        public String messageEnabled;
        public String conversationEnabled;
    }

    public static class ForumUser {
        public long userId;
        public String userName;
        public String avatarUrl;
        public boolean restricted;
    }
}
