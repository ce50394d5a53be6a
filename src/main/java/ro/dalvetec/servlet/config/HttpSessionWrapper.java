/*
 * Implements HttpSession by forwarding every method to a wrapped session, with no state of its
 * own. A subclass can override single methods and keep the rest. The deprecated members, such as
 * the value methods and getSessionContext, are forwarded too, which is why deprecation warnings
 * are suppressed.
 */
package ro.dalvetec.servlet.config;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * An {@link HttpSession} that passes every call to another session.
 */
@SuppressWarnings("deprecation")
public class HttpSessionWrapper implements HttpSession {

  /**
   * Must not be null, because every method calls it directly and would throw NullPointerException.
   */
  private final HttpSession delegate;

  public HttpSessionWrapper(HttpSession delegate) {
    this.delegate = delegate;
  }

  @Override
  public long getCreationTime() {
    return delegate.getCreationTime();
  }

  @Override
  public String getId() {
    return delegate.getId();
  }

  @Override
  public long getLastAccessedTime() {
    return delegate.getLastAccessedTime();
  }

  @Override
  public ServletContext getServletContext() {
    return delegate.getServletContext();
  }

  @Override
  public void setMaxInactiveInterval(int interval) {
    delegate.setMaxInactiveInterval(interval);
  }

  @Override
  public int getMaxInactiveInterval() {
    return delegate.getMaxInactiveInterval();
  }

  /**
   * A deprecated method, forwarded only because the HttpSession interface still declares it.
   */
  @Override
  public javax.servlet.http.HttpSessionContext getSessionContext() {
    return delegate.getSessionContext();
  }

  @Override
  public Object getAttribute(String name) {
    return delegate.getAttribute(name);
  }

  /**
   * The deprecated value methods are forwarded unchanged instead of being mapped onto the
   * attribute methods. This leaves their meaning to the wrapped session.
   */
  @Override
  public Object getValue(String name) {
    return delegate.getValue(name);
  }

  @Override
  public Enumeration<String> getAttributeNames() {
    return delegate.getAttributeNames();
  }

  @Override
  public String[] getValueNames() {
    return delegate.getValueNames();
  }

  @Override
  public void setAttribute(String name, Object value) {
    delegate.setAttribute(name, value);
  }

  @Override
  public void putValue(String name, Object value) {
    delegate.putValue(name, value);
  }

  @Override
  public void removeAttribute(String name) {
    delegate.removeAttribute(name);
  }

  @Override
  public void removeValue(String name) {
    delegate.removeValue(name);
  }

  @Override
  public void invalidate() {
    delegate.invalidate();
  }

  @Override
  public boolean isNew() {
    return delegate.isNew();
  }
}
