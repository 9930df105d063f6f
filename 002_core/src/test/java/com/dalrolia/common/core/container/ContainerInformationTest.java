/*
 * Writes a small container XML file into a temporary folder and checks that
 * ContainerInformation.readFile takes the name and version from its child elements.
 */
package com.dalrolia.common.core.container;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ContainerInformationTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readFileSetsNameAndVersion() throws Exception {
		File file = tmp.newFile("container.xml");
		// Written as UTF-8 bytes so the file content does not depend on the platform's default
		// charset.
		Files.write(file.toPath(), "<Container><name>store</name><version>1.2</version></Container>".getBytes("UTF-8"));
		ContainerInformation info = new ContainerInformation();
		info.readFile(file.getPath());
		assertEquals("store", info.getName());
		assertEquals("1.2", info.getVersion());
	}
}
