package branefen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IntegradorPropertiesTest {

	@Test
	void settersGravamOArquivoQueOsGettersLem(@TempDir Path pasta) {
		String pastaDoProjeto = System.getProperty("user.dir");
		System.setProperty("user.dir", pasta.toString());
		try {
			// The first read creates the empty file that the setters then rewrite.
			assertEquals(null, IntegradorProperties.getInstance().getPathBD());
			IntegradorProperties.getInstance().setPathBD("servidor:/dados/mentor.fdb");
			IntegradorProperties.getInstance().setPercMaximoDesconto("12.5");

			assertEquals("servidor:/dados/mentor.fdb", IntegradorProperties.getInstance().getPathBD());
			assertEquals("12.5", IntegradorProperties.getInstance().getPercMaximoDesconto());
		} finally {
			System.setProperty("user.dir", pastaDoProjeto);
		}
	}
}
