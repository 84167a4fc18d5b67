package dev.syviria.config;

/**
 * A saved preset: a {@link TrailLook} with a display name.
 */
public final class NamedLook {
  /**
   * Both fields are public and mutable, and the constructor does not check either for null.
   */
  public String name;
  public TrailLook look;

  public NamedLook(String name, TrailLook look) {
    this.name = name;
    this.look = look;
  }
}
