package com.dalrolia.common.core.util.property;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilePropertyUtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void saveThenLoadGivesThePropertiesBack() throws Exception {
		Properties props = new Properties();
		props.setProperty("server.port", "8080");
		props.setProperty("name", "a b=c:d");
		String dir = tmp.getRoot().getPath();
		FilePropertyUtil.saveProperties(props, dir, "app.properties", "header");
		assertEquals(props, FilePropertyUtil.getProperties(dir, "app.properties"));
	}
}
