package branefen.auxiliar;

import branefen.IntegradorProperties;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a new connection on every call, with auto-commit off: UtilExecutorQuerie commits itself.
 * The settings come from integrador.properties; a path.* value names the server and the database
 * ("localhost:/var/lib/firebird/3.0/data/mentor.fdb", "localhost:horr") and porta.* the port.
 */
public class AuxConnection {

	public Connection getNewConnectionBDMentor() throws SQLException, ClassNotFoundException {
		IntegradorProperties p = IntegradorProperties.getInstance();
		Class.forName("org.firebirdsql.jdbc.FBDriver");
		return abrirConexao("jdbc:firebirdsql://", p.getPathBD(), p.getPortaBD(), "?encoding=UTF8", p.getUsuarioBD(), p.getSenhaBD());
	}

	public Connection getNewConnectionBDHorr() throws SQLException, ClassNotFoundException {
		IntegradorProperties p = IntegradorProperties.getInstance();
		Class.forName("org.postgresql.Driver");
		return abrirConexao("jdbc:postgresql://", p.getPathBDHorr(), p.getPortaBDHorr(), "", p.getUsuarioBDHorr(), p.getSenhaBDHorr());
	}

	/**
	 * "servidor:banco" with the port gives prefixo + "servidor:porta/banco" + sufixo.
	 */
	private Connection abrirConexao(String prefixo, String path, String porta, String sufixo, String usuario, String senha) throws SQLException {
		int separador = path.indexOf(':');
		String url = prefixo + path.substring(0, separador) + ":" + porta + "/" + path.substring(separador + 1) + sufixo;
		Connection c = DriverManager.getConnection(url, usuario, senha);
		c.setAutoCommit(false);
		return c;
	}
}
