package ro.dalvetec.servlet.ditamap;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.net.URL;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import ro.dalvetec.exml.workspace.api.editor.page.ditamap.model.DITAMapModel;

/**
 * The DITA maps loaded for the map view, by map and DITAVAL filter, kept for half an hour after
 * their last use.
 */
public class DITAMapCache {

  /**
   * A map and its DITAVAL filter.
   */
  public static class MapCacheKey {
    private final String map;
    private final String ditaval;

    public MapCacheKey(URL map, URL ditaval) {
      // Keys compare URLs by their external form, not by URL.equals, which may resolve host names.
      // A null DITAVAL is part of the key, so a map with and without a filter are separate
      // entries.
      this.map = map.toExternalForm();
      this.ditaval = ditaval == null ? null : ditaval.toExternalForm();
    }

    @Override
    public boolean equals(Object obj) {
      return obj instanceof MapCacheKey
          && map.equals(((MapCacheKey) obj).map)
          && Objects.equals(ditaval, ((MapCacheKey) obj).ditaval);
    }

    @Override
    public int hashCode() {
      return Objects.hash(map, ditaval);
    }
  }

  /**
   * Each read or write of an entry restarts its 30-minute lifetime.
   */
  private final Cache<MapCacheKey, DITAMapModel> cache = CacheBuilder.newBuilder()
      .expireAfterAccess(30, TimeUnit.MINUTES)
      .build();

  public void update(MapCacheKey key, DITAMapModel model) {
    cache.put(key, model);
  }

  /**
   * @throws ExecutionException If the map was not loaded before.
   */
  public DITAMapModel getCachedMap(MapCacheKey key) throws ExecutionException {
    // This never loads a map: a missing or expired entry is reported as ExecutionException.
    DITAMapModel model = cache.getIfPresent(key);
    if (model == null) {
      throw new ExecutionException(new IllegalStateException("The DITA map was not loaded: " + key.map));
    }
    return model;
  }

  public void resetCache() {
    cache.invalidateAll();
  }
}
