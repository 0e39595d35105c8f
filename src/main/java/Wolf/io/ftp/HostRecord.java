/*
 * Holds a host name with the username and password paired with it.
 */
package Wolf.io.ftp;

class HostRecord {

    String host;
    String username;
    String password;
}
