/*
 * Builds the SQL that copies active carriers. findDadosBDMentor selects each carrier id together
 * with the name of its linked person, for active persons only, and returns it as a SELECT model
 * tagged ConstantsIntegrador.MENTOR. putDadosBDHorr converts each row into a PostgreSQL-style
 * upsert on "Transportadora" with xTipo "T". It collects these in an UPDATE model tagged
 * ConstantsIntegrador.HORR.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilTransportadora {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
		IntegradorModel model = new IntegradorModel();
		String comando = "";
		// The active flag is read from the person, but the optional date filter below checks only
		// the carrier's own c.data_atualizacao. A change recorded only in pessoa therefore does
		// not pass that filter.
		comando = "select distinct(c.id_trasnportador), p.nome from Transportador c " + 
				" inner join pessoa p on p.id_pessoa = c.id_pessoa where p.ativo = 1";
		// A null date selects all active carriers and leaves the statement without a trailing
		// semicolon.
		if (dataUltimaSincronizacao!=null) {
			String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
			comando += " and c.data_atualizacao > ";
			comando += date;
			comando += ";";
		}
		
		model.setComandoSql(comando);
		model.setTipo(ConstantsTipoComandoBD.SELECT);
		model.setMentorHorr(ConstantsIntegrador.MENTOR);
		
		return model;
	}

	public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
		List<String> comandos = new ArrayList<>();

		while (rs.next()) {
			String comando = "";
			Integer id = rs.getInt(1); 
			String nome = this.clearAndUpperCaseString(rs.getString(2));
			// "T" marks rows from this table; UtilTransportadoraRedespacho writes into the same
			// "Transportadora" table with xTipo "R".
			String tipo = "T";

			//-----------------------------------------------
			//UPDATE
			comando = "WITH upsert AS( UPDATE \"Transportadora\" SET ";
			// When the row exists, both descricao and xTipo are rewritten, so the type for that id
			// is set back to "T".
			comando += this.montarParametro("descricao", " = ");
			comando += this.montarVariavel(nome, ",");
			comando += this.montarParametro("xTipo", " = ");
			comando += this.montarVariavel(tipo, " ");
			comando += "WHERE ";
			comando += this.montarParametro("codTransportadora", " = ");
			comando += this.montarVariavel(id.toString(), " ");
			comando += "returning * ) ";
			
			//INSERT
			comando += "INSERT INTO \"Transportadora\"(";
			// The insert columns and the SELECT values below follow the same order: id, type,
			// name.
			comando += this.montarParametro("codTransportadora", ", ");
			comando += this.montarParametro("xTipo", ", ");
			comando += this.montarParametro("descricao", ") ");
			comando += " SELECT ";
			comando += this.montarVariavel(id.toString(), ", ");
			comando += this.montarVariavel(tipo, ", ");
			comando += this.montarVariavel(nome, "");
			comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";			

			comandos.add(comando);	
		}

		// An empty ResultSet yields a model with an empty command list.
		IntegradorModel model = new IntegradorModel();		
		model.setTipo(ConstantsTipoComandoBD.UPDATE);		
		model.setDados(comandos);		
		model.setMentorHorr(ConstantsIntegrador.HORR);
		return model;
	}

	private String clearAndUpperCaseString(String string) {
		String texto = ClearUtil.clearSpecialCharacXML(string);
		texto = texto.toUpperCase();
		return texto;
	}
	
	/**
	 * Single-quotes the value and doubles any embedded quotes; a null value becomes the literal
	 * 'null'.
	 */
	private String montarVariavel(String texto, String ultCaracter) {
		String resultado = "'";
		resultado += String.valueOf(texto).replace("'", "''");
		resultado += "'";
		resultado += ultCaracter;
		return resultado;
	}
	
	/**
	 * Double-quotes the column name so its mixed case is kept, then appends the separator.
	 */
	private String montarParametro(String texto, String ultCaracter) {
		String resultado = "\"";
		resultado += texto;
		resultado += "\"";
		resultado += ultCaracter;
		return resultado;
	}
	
}
