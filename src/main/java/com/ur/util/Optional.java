/*
 * Wraps a value that may be absent, with null standing for absence. One shared empty instance
 * therefore serves every type, and `of` rejects null.
 */
package com.ur.util;

import java.util.NoSuchElementException;

/** A value that may be absent. */
public final class Optional<T> {
  private static final Optional<?> EMPTY = new Optional<Object>(null);
  private final T value;

  private Optional(T value) {
    this.value = value;
  }

  /**
   * The unchecked cast holds because EMPTY contains no value that could be of the wrong type.
   */
  @SuppressWarnings("unchecked")
  public static <T> Optional<T> empty() {
    return (Optional<T>) EMPTY;
  }

  public static <T> Optional<T> of(T value) {
    if (value == null) {
      throw new NullPointerException();
    }
    return new Optional<T>(value);
  }

  public boolean isPresent() {
    return value != null;
  }

  public T get() {
    if (value == null) {
      throw new NoSuchElementException();
    }
    return value;
  }
}
