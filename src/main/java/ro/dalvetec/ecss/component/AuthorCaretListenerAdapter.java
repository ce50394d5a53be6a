package ro.dalvetec.ecss.component;

import javax.swing.Timer;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import ro.dalvetec.ecss.extensions.api.AuthorCaretEvent;
import ro.dalvetec.exml.editor.concurrent.EventDelay;

/**
 * A caret listener told of the caret's offset once it stopped moving for the delay.
 */
public class AuthorCaretListenerAdapter implements CaretListener {
  /**
   * The usual delay, in milliseconds.
   */
  public static final int DEFAULT_DELAY = 150;

  private final Timer timer;
  private int offset;

  public AuthorCaretListenerAdapter(EventDelay delay) {
    timer = new Timer(delay.getMillis(), e -> caretUpdated(new AuthorCaretEvent(offset)));
    // Fires once per pause. Each caret move restarts the timer, so only the offset of the last
    // move is reported.
    timer.setRepeats(false);
  }

  @Override
  public void caretUpdate(CaretEvent e) {
    // Stored before the restart, so the event carries the latest dot.
    offset = e.getDot();
    timer.restart();
  }

  /**
   * The caret stopped at a new offset.
   */
  public void caretUpdated(AuthorCaretEvent caretEvent) {
    // Nothing by default.
  }
}
