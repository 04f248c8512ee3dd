/*
 * Immutable holder of the member credential the phone sends, set once in the constructor;
 * MainContent shows firstName and lastName.
 */
package credentials;

/**
 * The member credential the phone hands to the watch. userNumber is the card id.
 */
public final class Credential {
    public final String firstName;
    public final String lastName;
    public final String userNumber;
    public final String siteNumber;

    public Credential(String firstName, String lastName, String userNumber, String siteNumber) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.userNumber = userNumber;
        this.siteNumber = siteNumber;
    }
}
