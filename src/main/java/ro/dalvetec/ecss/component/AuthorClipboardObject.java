package ro.dalvetec.ecss.component;

/**
 * Content copied in the editor.
 */
public class AuthorClipboardObject {
}
