package com.norvitix.stubs;

/**
 * Shared by the sign-in stand-ins (Facebook, Google+, QQ, Weibo): the account that "signs in" is the one the Java system
 * properties sns.account.id and sns.account.name name, so a test or a try decides who signs in. With no id set, the user
 * cancels the sign-in.
 */
public final class SignInAccount {
    /** The account id, or null when none is set (the user cancels). */
    public static String id() {
        String id = System.getProperty("sns.account.id");
        return id == null || id.isEmpty() ? null : id;
    }

    /** The display name; the id when no name is set. */
    public static String name() {
        return System.getProperty("sns.account.name", id());
    }

    /** The access token handed back for the account: made from its id. */
    public static String token() {
        return id() == null ? null : "token-" + id();
    }

    /** The account's e-mail address: its id when the id is one, else null. */
    public static String email() {
        String id = id();
        return id != null && id.contains("@") ? id : null;
    }
}
