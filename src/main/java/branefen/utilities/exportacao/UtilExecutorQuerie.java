/*
 * Runs an IntegradorModel against the database named by its mentorHorr field and writes the
 * outcome back into the same model. realizarTransacoesBD opens the connection and hands it to
 * executaQuerie. In finally it closes the connection, unless a SELECT produced a ResultSet that
 * the caller still has to read and close.
 */
package branefen.utilities.exportacao;

import branefen.auxiliar.AuxConnection;
import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class UtilExecutorQuerie {

	/**
	 * Returns the same model it received, now carrying the success flag and, for a SELECT, the
	 * open ResultSet; an exception while running still closes the connection before it propagates.
	 */
	public IntegradorModel realizarTransacoesBD(IntegradorModel i) throws SQLException, ClassNotFoundException {
		Connection c = openConnectionBD(i.getAuxConnection(), i.getMentorHorr());
		try {
			executaQuerie(i, c);
		} finally {
			// A SELECT's connection stays open once it ran, because the caller still reads its
			// ResultSet. Closing the connection also closes its statements.
			if(!i.getTipo().equals(ConstantsTipoComandoBD.SELECT) || i.getResultadosConsulta() == null){
				closeConnectionBD(c);
			}
		}
		return i;
	}

	private Connection openConnectionBD(AuxConnection auxConnection, Short mentorHorr) throws SQLException, ClassNotFoundException {
		// Only MENTOR selects the Mentor database; HORR or any other value falls to the Horr
		// connection, and a null value throws NullPointerException.
		if(mentorHorr.equals(ConstantsIntegrador.MENTOR)){
			return auxConnection.getNewConnectionBDMentor();
		}else{
			return auxConnection.getNewConnectionBDHorr();
		}
	}

	private void executaQuerie(IntegradorModel i, Connection c) throws SQLException {
		if(i.getTipo().equals(ConstantsTipoComandoBD.SELECT)){
			Statement st = c.createStatement();		
			ResultSet rs = st.executeQuery(i.getComandoSql());  
			i.setResultadosConsulta(rs);
			i.setSucess(Boolean.TRUE);
		}else if(i.getTipo().equals(ConstantsTipoComandoBD.UPDATE) || i.getTipo().equals(ConstantsTipoComandoBD.INSERT) ){
			Statement st = c.createStatement();
			for (Object o : i.getDados()) {
				String comando = (String) o;
				System.out.println("\n\n\n"+comando);
				st.executeUpdate(comando);
			}
			// There is one commit after all statements, so a throwing executeUpdate skips it;
			// JDBC's commit throws in auto-commit mode, so these connections need auto-commit off.
			c.commit();
			i.setSucess(Boolean.TRUE);
		}
	}
	
	private void closeConnectionBD(Connection c) throws SQLException {
		c.close();
	}
	
}
