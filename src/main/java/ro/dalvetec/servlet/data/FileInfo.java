/*
 * Carries only media type and user name; returned when no text content is loaded.
 */
package ro.dalvetec.servlet.data;

public class FileInfo {
    public String contentType;
    public String authenticatedUserName;

    public FileInfo(String contentType, String authenticatedUserName) {
        this.contentType = contentType;
        this.authenticatedUserName = authenticatedUserName;
    }
}
