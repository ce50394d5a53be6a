/*
 * Callbacks for an editor's state and status display. EditStateModelImpl calls editStateChanged,
 * statusChanged and descriptionChanged on each registered listener in turn.
 */
package ro.dalvetec.exml.editor.editstate;

/**
 * Told of changes in an editor's state and status.
 */
public interface EditStateListener {

  void infoChanged(int column, String encoding, String detectedEncoding, int editState, int lineSeparator,
      int lines, int version);

  void reset();

  void positionChanged(int position);

  void selectionChanged(int position, int length);

  void editStateChanged(int editState);

  void statusChanged(String status, boolean clear, int type);

  void descriptionChanged(String description);
}
