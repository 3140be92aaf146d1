/*
 * Creates one size entry per active output product, so each product has a single size in HORR.
 * findDadosBDMentor selects distinct product ids from Mentor, optionally only those updated after
 * the last sync. putDadosBDHorr reads a ResultSet whose first column is such an id and turns every
 * row into an upsert on "GradeTamanho" under grade '1'. Both return models for UtilExecutorQuerie.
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

public class UtilGradeTamanho {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
		IntegradorModel i = new IntegradorModel();
		String comando = "select distinct(p.id_produto) from PRODUTO p  where p.entrada_saida = 1 and p.ativo = 1";
		if(dataUltimaSincronizacao != null){
			String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
			comando += " and p.data_atualizacao > ";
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
		
		// Consumes the cursor to its end; an empty result gives an empty list, and the executor
		// then runs no statement but still commits.
		while(rs.next()){
			// getInt returns 0 for SQL NULL, which would become size code '0'.
			Integer idProduto = rs.getInt(1);
			String descricao = "UNICO";
			// Grade '1' is the fixed grade that UtilGrade upserts.
			String codGrade = "1";
			
			// For id 42 this builds UPDATE "GradeTamanho" SET "descricaoTamanho" = 'UNICO' WHERE
			// "codTamanho" = '42', and otherwise inserts ('1', '42', 'UNICO').
			String comando = "WITH upsert AS( UPDATE \"GradeTamanho\" SET ";
			comando += montarParametro("descricaoTamanho", " = ");
			comando += montarVariavel(descricao, " ");
			comando += "WHERE ";
			// The UPDATE matches on codTamanho alone, so an existing row with that code under any
			// grade takes the description and no insert happens.
			comando += montarParametro("codTamanho", " = ");
			comando += montarVariavel(idProduto.toString(), " ");
			comando += "returning * ) ";
			comando += "INSERT INTO \"GradeTamanho\"(";
			comando += montarParametro("codGrade", ", ");
			comando += montarParametro("codTamanho", ", ");
			comando += montarParametro("descricaoTamanho", ") ");
			comando += " SELECT ";
			comando += montarVariavel(codGrade, ", ");
			comando += montarVariavel(idProduto.toString(), ", ");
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
	private String montarVariavel(String texto, String ultCaracter) {
		String s = "'";
		s+= texto;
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
