package com.facebook.model;

/** Stand-in for Facebook SDK 3.x's GraphUser: the signed-in account's profile, made from its id and name. */
public class GraphUser {
    private final String id;
    private final String name;
    private final String email;

    public GraphUser(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The first word of the name. */
    public String getFirstName() {
        return name.split(" ")[0];
    }

    /** The words between the first and the last, or null. */
    public String getMiddleName() {
        String[] words = name.split(" ");
        return words.length > 2 ? String.join(" ", java.util.Arrays.copyOfRange(words, 1, words.length - 1)) : null;
    }

    /** The last word of the name, or null for a one-word name. */
    public String getLastName() {
        String[] words = name.split(" ");
        return words.length > 1 ? words[words.length - 1] : null;
    }

    /** "email" answers the account's e-mail address (its id when the id is one); the profile holds nothing else. */
    public Object getProperty(String key) {
        return "email".equals(key) ? email : null;
    }
}
