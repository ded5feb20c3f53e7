// Stand-in of the Paper API: a configuration text that is not valid YAML.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
  public InvalidConfigurationException(String message, Throwable cause) { super(message, cause); }
}
