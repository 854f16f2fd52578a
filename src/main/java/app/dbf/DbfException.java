/*
 * Checked exception for DBF table errors, carrying only a message.
 */
package app.dbf;

public class DbfException extends Exception {
    
    public DbfException(String msg) {
        super(msg);
    }
    
}
