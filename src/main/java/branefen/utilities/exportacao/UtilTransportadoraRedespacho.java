/*
 * Builds the SQL that copies active redispatch carriers into the same "Transportadora" table used
 * for regular carriers. findDadosBDMentor returns a SELECT model tagged
 * ConstantsIntegrador.MENTOR. putDadosBDHorr offsets each id, tags it with xTipo "R" and emits one
 * PostgreSQL-style upsert per row, in an UPDATE model tagged ConstantsIntegrador.HORR.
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

public class UtilTransportadoraRedespacho {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
		IntegradorModel model = new IntegradorModel();
		String comando = "";
		// Both the name and the active flag come from the redispatch table itself, so no join to
		// pessoa is needed.
		comando = "select distinct(c.ID_TRANSP_REDESPACHO), c.nome from Transportador_redespacho c "
				+ " where c.ativo = 1";
		// A null date selects every active row, with no date filter and no trailing semicolon.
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
			// The offset keeps these codes apart from regular carrier codes as long as those stay
			// below 100000; id 42, for example, is stored as codTransportadora 100042. The same
			// offset value is used in both the WHERE and the insert, so repeated runs update the
			// same row.
			id += 100000;
			String nome = this.clearAndUpperCaseString(rs.getString(2));
			String tipo = "R";

			//-----------------------------------------------
			//UPDATE
			comando = "WITH upsert AS( UPDATE \"Transportadora\" SET ";
			comando += this.montarParametro("descricao", " = ");
			// The update sets name and type together, comma-separated, before the WHERE clause.
			comando += this.montarVariavel(nome, ", ");
			comando += this.montarParametro("xTipo", " = ");
			comando += this.montarVariavel(tipo, " ");
			comando += "WHERE ";
			comando += this.montarParametro("codTransportadora", " = ");
			comando += this.montarVariavel(id.toString(), " ");
			comando += "returning * ) ";
			
			//INSERT
			comando += "INSERT INTO \"Transportadora\"(";
			// The column order here must match the value order below: offset id, "R", name.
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
	
	private String montarParametro(String texto, String ultCaracter) {
		String resultado = "\"";
		resultado += texto;
		resultado += "\"";
		resultado += ultCaracter;
		return resultado;
	}
	
}
