package ro.dalvetec.servlet;

import java.util.Optional;

import ro.dalvetec.exml.workspace.api.editor.ReadOnlyReason;

/**
 * Whether documents are opened read-only by the service that opens them, and why.
 */
public class ReadOnlyStateLoadingOptions {

  private final boolean readOnly;
  /**
   * May be null, even when readOnly is true; the getter then returns an empty Optional.
   */
  private final ReadOnlyReason readOnlyReason;

  public ReadOnlyStateLoadingOptions(boolean readOnly, ReadOnlyReason readOnlyReason) {
    this.readOnly = readOnly;
    this.readOnlyReason = readOnlyReason;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public Optional<ReadOnlyReason> getReadOnlyReason() {
    return Optional.ofNullable(readOnlyReason);
  }
}
