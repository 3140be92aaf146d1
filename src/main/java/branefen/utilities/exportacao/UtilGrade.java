/*
 * Prepares grade data for transfer from the Mentor database to HORR. findDadosBDMentor builds a
 * SELECT of active color grades that belong to active output products, optionally limited to rows
 * updated after the last sync. putDadosBDHorr builds one fixed writable-CTE upsert that guarantees
 * a default grade row. Both return models for UtilExecutorQuerie, and the helpers below quote
 * values and identifiers.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;
import branefen.utilities.DateUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilGrade {

	public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
		IntegradorModel i = new IntegradorModel();
		String comando = "select distinct(g.id_grade_cor), upper(c.nome) from GRADE_COR g inner join cor c on c.id_cor = g.id_cor   inner join PRODUTO_GRADE pg on pg.id_produto_grade = g.id_produto_grade inner join PRODUTO p on p.id_produto = pg.id_produto where p.entrada_saida = 1  and g.ativo = 1 and p.ativo = 1 and g.grade_principal = 0";

		// Without a date the query has no trailing semicolon; with one, the filter and a semicolon
		// are appended last, so any extra clause has to go before this block.
		if(dataUltimaSincronizacao != null){
			String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
			comando += " and g.data_atualizacao > ";
			comando += date;
			comando += ";";
		}
		
		i.setComandoSql(comando);
		i.setTipo(ConstantsTipoComandoBD.SELECT);
		i.setMentorHorr(ConstantsIntegrador.MENTOR);
		return i;
	}

	public IntegradorModel putDadosBDHorr() throws SQLException {
		List<String> comandos = new ArrayList<String>();
		
		// The result is: WITH upsert AS( UPDATE "Grade" SET "desGrade" = 'PADRAO' WHERE "codGrade"
		// = '1' returning * ) INSERT INTO "Grade"("codGrade", "desGrade")  SELECT '1', 'PADRAO'
		// WHERE NOT EXISTS (SELECT 1 FROM upsert); the insert fires only when the update matched
		// no row.
		String comando = "WITH upsert AS( UPDATE \"Grade\" SET ";
		comando += montarParametro("desGrade", " = ");
		comando += montarVariavel("PADRAO", " ");
		comando += "WHERE ";
		comando += montarParametro("codGrade", " = ");
		comando += montarVariavel("1", " ");
		comando += "returning * ) ";
		comando += "INSERT INTO \"Grade\"(";
		comando += montarParametro("codGrade", ", ");
		comando += montarParametro("desGrade", ") ");
		comando += " SELECT ";
		comando += montarVariavel("1", ", ");
		comando += montarVariavel("PADRAO", " ");
		comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
		comandos.add(comando);
		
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
	 * Wraps text in single quotes and appends the separator: ("1", ", ") gives '1', and the text
	 * is inserted unchanged.
	 */
	private String montarVariavel(String texto, String ultCaracter) {
		String s = "'";
		s+= texto;
		s+= "'";
		s+= ultCaracter;
		return s;
	}
	/**
	 * Wraps a column or table name in double quotes so its mixed case is kept: ("codGrade", ", ")
	 * gives "codGrade", .
	 */
	private String montarParametro(String texto, String ultCaracter) {
		String s = "\"";
		s+= texto;
		s+= "\"";
		s+= ultCaracter;
		return s;
	}
}
