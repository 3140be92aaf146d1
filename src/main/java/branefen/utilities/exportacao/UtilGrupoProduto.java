/*
 * Copies product classifications from Mentor into HORR's "GrupoProduto". findDadosBDMentor selects
 * the distinct code and upper-cased description, filtered by data_atualizacao only when a
 * last-sync date is given. putDadosBDHorr turns each row of such a result into a writable-CTE
 * upsert keyed on codGrupoProduto. The model it returns is run by UtilExecutorQuerie as an UPDATE.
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

public class UtilGrupoProduto {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
		IntegradorModel i = new IntegradorModel();
		String comando = "select distinct(c.codigo), upper(c.descricao) from classificacao_produtos c ";
		// The base query has no WHERE, so the date filter opens one; without a date every
		// classification is read.
		if(dataUltimaSincronizacao != null){
			String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
			comando += " where c.data_atualizacao > ";
			comando += date;
			comando += ";";
		}
		
		i.setComandoSql(comando);
		i.setTipo(ConstantsTipoComandoBD.SELECT);
		i.setMentorHorr(ConstantsIntegrador.MENTOR);
		return i;
	}

	public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
		List<String> comandos = new ArrayList<String>();
		
		while(rs.next()){
			String codigo = rs.getString(1);
			// The description is cleaned by ClearUtil and then upper-cased again in Java, using
			// the default locale of toUpperCase.
			String descricao = clearAndUpperCaseString(rs.getString(2));
			String comando = "WITH upsert AS( UPDATE \"GrupoProduto\" SET ";
			comando += montarParametro("descricao", " = ");
			comando += montarVariavel(descricao, " ");
			comando += "WHERE ";
			comando += montarParametro("codGrupoProduto", " = ");
			// The code goes in as quoted text; a null code becomes the literal 'null', because
			// montarVariavel concatenates null as that word.
			comando += montarVariavel(codigo, " ");
			comando += "returning * ) ";
			comando += "INSERT INTO \"GrupoProduto\"(";
			comando += montarParametro("codGrupoProduto", ", ");
			comando += montarParametro("descricao", ") ");
			comando += " SELECT ";
			comando += montarVariavel(codigo, ", ");
			comando += montarVariavel(descricao, " ");
			comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
			comandos.add(comando);			
		}
		IntegradorModel i = new IntegradorModel();
		i.setTipo(ConstantsTipoComandoBD.UPDATE);
		i.setDados(comandos);
		i.setMentorHorr(ConstantsIntegrador.HORR);
		return i;
	}
	
	/*TOOLS*/
	private String clearAndUpperCaseString(String string) {
		String texto = ClearUtil.clearSpecialCharacXML(string);
		return texto.toUpperCase();
	}
	/**
	 * For example, O'BRIEN with separator " " becomes 'O''BRIEN' followed by a space.
	 */
	private String montarVariavel(String texto, String ultCaracter) {
		String s = "'";
		// aspas simples dobradas para o literal SQL
		s+= texto != null ? texto.replace("'", "''") : texto;
		s+= "'";
		s+= ultCaracter;
		return s;
	}
	private String montarParametro(String texto, String ultCaracter) {
		String s = "\"";
		s+= texto;
		s+= "\"";
		s+= ultCaracter;
		return s;
	}
}
