package com.wellaren.model.forum;

/** A forum's statistics; null where the forum doesn't publish one. */
public class ForumStatistics {
    public Long totalThreads;
    public Long totalPosts;
    public Long totalMembers;
    public Long activeMembers;
    public Long totalOnline;
    public Long guestOnline;
}
