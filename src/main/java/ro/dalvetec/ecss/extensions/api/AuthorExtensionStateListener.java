package ro.dalvetec.ecss.extensions.api;

/** Told when a framework extension is activated or deactivated. */
public interface AuthorExtensionStateListener extends Extension {
}
