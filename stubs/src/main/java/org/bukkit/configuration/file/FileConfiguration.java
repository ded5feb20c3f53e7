// Stand-in of the Paper API: a configuration kept in a file.
package org.bukkit.configuration.file;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;

public abstract class FileConfiguration extends ConfigurationSection {
  public abstract String saveToString();
  public abstract void loadFromString(String contents) throws InvalidConfigurationException;

  public void save(File file) throws IOException {
    File dir = file.getAbsoluteFile().getParentFile();
    if (dir != null) dir.mkdirs();
    Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
  }

  public void load(File file) throws IOException, InvalidConfigurationException { loadFromString(Files.readString(file.toPath(), StandardCharsets.UTF_8)); }

  public void load(Reader reader) throws IOException, InvalidConfigurationException {
    StringWriter w = new StringWriter();
    reader.transferTo(w);
    loadFromString(w.toString());
  }
}
