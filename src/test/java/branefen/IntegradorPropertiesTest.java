package branefen;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;

class IntegradorPropertiesTest {

	@Test
	void settersGravamOArquivoQueOsGettersLem(@TempDir Path pasta) throws IOException {
		String pastaDoProjeto = System.getProperty("user.dir");
		System.setProperty("user.dir", pasta.toString());
		try {
			// The first read creates the empty file that the setters then rewrite.
			assertEquals(null, IntegradorProperties.getInstance().getPathBD());
			IntegradorProperties.getInstance().setPathBD("servidor:/dados/mentor.fdb");
			IntegradorProperties.getInstance().setPercMaximoDesconto("12.5");

			assertEquals("servidor:/dados/mentor.fdb", IntegradorProperties.getInstance().getPathBD());
			assertEquals("12.5", IntegradorProperties.getInstance().getPercMaximoDesconto());
			// Every read and write closes the file again.
			assertEquals(0, abertos(pasta.toRealPath().resolve("integrador.properties")));
		} finally {
			System.setProperty("user.dir", pastaDoProjeto);
		}
	}

	/** How many of this process's open files are the given one. */
	private static long abertos(Path arquivo) throws IOException {
		try (Stream<Path> descritores = Files.list(Path.of("/proc/self/fd"))) {
			return descritores.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(arquivo);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}
}
