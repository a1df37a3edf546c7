// Stand-in for the Bukkit API: only the members that Chestlock calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
	@Override
	@SuppressWarnings("unchecked")
	public void load(File file) throws IOException {
		try (Reader in = new FileReader(file, StandardCharsets.UTF_8)) {
			Object loaded = withTextKeys(new Yaml().load(in));
			// A top level that is not a map gives an empty configuration here, while Bukkit's
			// YamlConfiguration throws InvalidConfigurationException.
			root = loaded instanceof Map ? (Map<String, Object>) loaded : new LinkedHashMap<>();
		}
	}

	/** YAML reads a key such as 1641 as a number; paths are text. */
	private static Object withTextKeys(Object node) {
		if (!(node instanceof Map)) {
			return node;
		}
		Map<String, Object> section = new LinkedHashMap<>();
		((Map<?, ?>) node).forEach((key, value) -> section.put(String.valueOf(key), withTextKeys(value)));
		return section;
	}

	@Override
	public void save(File file) throws IOException {
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
			new Yaml(options).dump(root, out);
		}
	}
}
