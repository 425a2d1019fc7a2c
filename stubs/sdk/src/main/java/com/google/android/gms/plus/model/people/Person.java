package com.google.android.gms.plus.model.people;

/** Stand-in for Google+'s Person (sign-in): the signed-in account's profile, made from its id and name. */
public class Person {
    private final String id;
    private final String displayName;

    public Person(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The account states no gender (0 is Plus' "male", so the stand-in says "other"). */
    public int getGender() {
        return 2;
    }

    /** The account states no birthday. */
    public String getBirthday() {
        return null;
    }

    /** The profile's page. */
    public String getUrl() {
        return "https://plus.google.com/" + id;
    }

    /** The account has no picture: its image has no address. */
    public Image getImage() {
        return new Image();
    }

    public static class Image {
        public String getUrl() {
            return null;
        }
    }
}
