package com.ur.util.event;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per listener type, the listener that each owner registered. Safe to use from several
 * threads.
 */
public final class EventNotificationService {
  private static final Map<Class<?>, Map<Object, Object>> LISTENERS = new LinkedHashMap<Class<?>, Map<Object, Object>>();

  private EventNotificationService() {
  }

  public static synchronized <T> void register(Object owner, Class<T> listenerType, T listener) {
    Map<Object, Object> byOwner = LISTENERS.get(listenerType);
    if (byOwner == null) {
      byOwner = new LinkedHashMap<Object, Object>();
      LISTENERS.put(listenerType, byOwner);
    }
    byOwner.put(owner, listener);
  }

  public static synchronized void unregister(Object owner, Class<?> listenerType) {
    Map<Object, Object> byOwner = LISTENERS.get(listenerType);
    if (byOwner != null) {
      byOwner.remove(owner);
    }
  }

  /** The listeners registered for the type now, in registration order; a publisher calls each. */
  public static synchronized <T> List<T> getListeners(Class<T> listenerType) {
    List<T> result = new ArrayList<T>();
    Map<Object, Object> byOwner = LISTENERS.get(listenerType);
    if (byOwner != null) {
      for (Object listener : byOwner.values()) {
        result.add(listenerType.cast(listener));
      }
    }
    return result;
  }
}
