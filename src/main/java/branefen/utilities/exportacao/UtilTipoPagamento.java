/*
 * Builds the SQL that copies active payment methods from one database to another.
 * findDadosBDMentor returns an IntegradorModel holding a single SELECT tagged
 * ConstantsIntegrador.MENTOR. putDadosBDHorr takes the ResultSet of that query and turns each row
 * into one PostgreSQL-style upsert statement, which it returns as a list in an UPDATE model tagged
 * ConstantsIntegrador.HORR. The two private helpers produce the quoted identifiers and
 * single-quoted literals that these statements are assembled from.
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

public class UtilTipoPagamento {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
		IntegradorModel model = new IntegradorModel();
		String comando = "";
		comando = "select distinct(c.id_meio_pagamento), c.descricao from  meio_pagamento  c where c.ativo = 1";
		// With a null date no filter is added, so every active method is selected. Otherwise only
		// rows changed after that moment are selected, and the trailing semicolon is added only in
		// this branch.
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
			// Columns are read by position, so the select must keep its order: id first,
			// description second.
			Integer id = rs.getInt(1); 
			String descricao = this.clearAndUpperCaseString(rs.getString(2));

			//-----------------------------------------------
			//UPDATE
			comando = "WITH upsert AS( UPDATE \"TipoPagamento\" SET ";
			// The UPDATE inside the CTE returns the rows it changed. The INSERT below runs only
			// when it returned none, so a row is created only when no row with this
			// codTipoPagamento exists yet.
			comando += this.montarParametro("descricao", " = ");
			comando += this.montarVariavel(descricao, " ");
			comando += "WHERE ";
			comando += this.montarParametro("codTipoPagamento", " = ");
			comando += this.montarVariavel(id.toString(), " ");
			comando += "returning * ) ";
			
			//INSERT
			comando += "INSERT INTO \"TipoPagamento\"(";
			comando += this.montarParametro("codTipoPagamento", ", ");
			comando += this.montarParametro("descricao", ") ");
			comando += " SELECT ";
			comando += this.montarVariavel(id.toString(), ", ");
			comando += this.montarVariavel(descricao, " ");
			comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";			

			comandos.add(comando);	
		}

		// An empty ResultSet still yields a model, holding an empty command list.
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
	 * Wraps the text in single quotes, doubles any quote inside it and appends the separator, so
	 * ("O'K", ", ") gives 'O''K', . A null text becomes the literal 'null'.
	 */
	private String montarVariavel(String texto, String ultCaracter) {
		String resultado = "'";
		resultado += String.valueOf(texto).replace("'", "''");
		resultado += "'";
		resultado += ultCaracter;
		return resultado;
	}
	
	/**
	 * Wraps a column name in double quotes so the target keeps its mixed case; for example
	 * ("descricao", " = ") gives "descricao" = .
	 */
	private String montarParametro(String texto, String ultCaracter) {
		String resultado = "\"";
		resultado += texto;
		resultado += "\"";
		resultado += ultCaracter;
		return resultado;
	}
	
}
