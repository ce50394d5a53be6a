package ro.dalvetec.xml.generator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.xerces.xs.XSElementDeclaration;

/**
 * The elements being written, outermost first, and how often an element may nest in itself.
 */
public class RecursionStack {

  private final List<XSElementDeclaration> elements = new ArrayList<XSElementDeclaration>();
  /**
   * One level for the whole stack. writeElement sets it from each element's settings, so the test
   * uses the level of the element entered last.
   */
  private int recurseLevel;

  public RecursionStack(int recurseLevel) {
    this.recurseLevel = recurseLevel;
  }

  public void push(XSElementDeclaration element) {
    elements.add(element);
  }

  public void pop() {
    // Each push in writeElement is matched by this pop in its finally block.
    elements.remove(elements.size() - 1);
  }

  public int size() {
    return elements.size();
  }

  public void setRecurseLevel(int recurseLevel) {
    this.recurseLevel = recurseLevel;
  }

  /**
   * @return True when the element is on the stack more times than the recursion level allows.
   */
  public boolean isRecursionLimitReached(XSElementDeclaration element) {
    // The element being tested is already pushed, so it counts itself. Example: with level 1, an
    // element on the stack twice reaches the limit.
    return Collections.frequency(elements, element) > recurseLevel;
  }

  public boolean containsElement(XSElementDeclaration element) {
    return elements.contains(element);
  }
}
