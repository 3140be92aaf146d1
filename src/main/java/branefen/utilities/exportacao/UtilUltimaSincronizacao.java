/*
 * Reads and records, in the source database, the moment of the last synchronization.
 * findDadosUltimaSincronizacaoBDMentor selects the latest stored value, and putDadosBDMentor
 * builds one statement that stores a new one. Both models are tagged ConstantsIntegrador.MENTOR.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class UtilUltimaSincronizacao {
	
	public static final Locale PT_BR_LOCALE = new Locale("pt", "BR", "ISO8859-1");
	
	public IntegradorModel findDadosUltimaSincronizacaoBDMentor() {
		IntegradorModel model = new IntegradorModel();
		String comando = "";
		// max returns the newest value, or a single NULL row when the table is empty.
		comando = "select max(c.ultima_sincronizacao_envio) from  sincronizacao_horr  c";
		
		model.setComandoSql(comando);
		model.setTipo(ConstantsTipoComandoBD.SELECT);
		model.setMentorHorr(ConstantsIntegrador.MENTOR);
		
		return model;
	}

	public IntegradorModel putDadosBDMentor(Date data) throws SQLException {
		List<String> comandos = new ArrayList<>();
		
		// A null date formats to an empty string, which produces the literal ''.
		String dataFormat = formatarData(data);
		
		//UPSERT DIRETO NO BANCO DE MENTOR
		String comando = "UPDATE OR INSERT INTO SINCRONIZACAO_HORR (ULTIMA_SINCRONIZACAO_ENVIO) VALUES "
				+ "('"+dataFormat+"') MATCHING (ULTIMA_SINCRONIZACAO_ENVIO);";	 

		// UPDATE OR INSERT ... MATCHING is Firebird's upsert. Because it matches on the stored
		// value itself, an equal timestamp updates its own row and any other value adds a new row,
		// which the max query then reads.
		comandos.add(comando);
		
		IntegradorModel model = new IntegradorModel();		
		model.setTipo(ConstantsTipoComandoBD.UPDATE);		
		model.setDados(comandos);
		model.setMentorHorr(ConstantsIntegrador.MENTOR);

		return model;
	}

	/**
	 * Uses the pattern yyyy-MM-dd HH:mm:ss. A new formatter is created on every call, so no
	 * SimpleDateFormat, which is not thread-safe, is shared between threads.
	 */
	private String formatarData(Date date) {
		if (date != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", PT_BR_LOCALE);		
			return formatter.format(date);
		} 
		return "";
	}

}
