package ro.dalvetec.exml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import ro.dalvetec.document.DocumentPositionedInfo;

/**
 * The editor's results view: messages grouped in tabs.
 */
public class IDEAccess {

  private static final Logger logger = Logger.getLogger(IDEAccess.class.getName());

  private static final IDEAccess INSTANCE = new IDEAccess();

  /**
   * Tabs keep the order of their first message. Nothing here removes messages.
   */
  private final Map<String, List<DocumentPositionedInfo>> results = new LinkedHashMap<>();

  public static IDEAccess getInstance() {
    return INSTANCE;
  }

  /**
   * Adds a message to a results tab.
   *
   * @param tab The tab name.
   * @param info The message.
   */
  public synchronized void addResult(String tab, DocumentPositionedInfo info) {
    results.computeIfAbsent(tab, k -> new ArrayList<>()).add(info);
    // Every message is also logged as a warning, whatever kind of message it is.
    logger.warn("[" + tab + "] " + info.getMessage());
  }

  /**
   * @param tab The tab name.
   * @return The messages of the tab, oldest first.
   */
  public synchronized List<DocumentPositionedInfo> getResults(String tab) {
    // Returns a copy, so callers can iterate while messages are added. An unknown tab gives an
    // empty list.
    return new ArrayList<>(results.getOrDefault(tab, Collections.emptyList()));
  }
}
