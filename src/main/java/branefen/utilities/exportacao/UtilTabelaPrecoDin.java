/*
 * Builds the SQL that copies base price tables into "TabelaPreco". findDadosBDMentor returns a
 * SELECT of id and description for tables still in force, optionally narrowed to those changed
 * since the last sync. putDadosBDHorr turns each row of that query, with the id in column 1 and
 * the description in column 2, into an upsert command.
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

public class UtilTabelaPrecoDin {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel integrador = new IntegradorModel();
        String comando = "select distinct(t.id_tabela_preco_base), t.descricao "
                + " from TABELA_PRECO_BASE t ";
        // Today's date is the validity cutoff; with no last-sync date, every table ending today or
        // later is listed.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " where  t.data_final >= ";
        comando += date;
        comando += " ";

        if (dataUltimaSincronizacao != null) {
            // The sync filter uses date and time and a strict comparison, so a table updated
            // exactly at the last sync time is not picked up again.
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and t.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);

        return integrador;
    }

    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {

        List<String> comandos = new ArrayList<String>();

        while (rs.next()) {
            Integer id = rs.getInt(1);
            // The description passes through ClearUtil and is upper-cased before it enters the SQL
            // text.
            String descricao = clearAndUpperCaseString(rs.getString(2));
            String comando = "WITH upsert AS( UPDATE \"TabelaPreco\" SET ";
            comando += montarParametro("descricao", " = ");
            comando += montarVariavel(descricao, ", ");
            comando += montarParametro("valPedMinCIF", " = ");
            // Minimum order values are written as 0.00 on both update and insert, so the target
            // holds 0.00 after every sync.
            comando += montarVariavel("0.00", ", ");
            comando += montarParametro("valPedMinFOB", " = ");
            comando += montarVariavel("0.00", " ");
            comando += "WHERE ";
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";

            comando += "INSERT INTO \"TabelaPreco\"(";
            comando += montarParametro("codTabelaPreco", ", ");
            comando += montarParametro("xTipoAlteracaoPreco", ", ");
            comando += montarParametro("valPedMinCIF", ", ");
            comando += montarParametro("valPedMinFOB", ", ");
            comando += montarParametro("descricao", " ) ");
            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
            // xTipoAlteracaoPreco is set only on insert, with the fixed value ==; updates leave it
            // as it was.
            comando += montarVariavel("==", ", ");
            comando += montarVariavel("0.00", ", ");
            comando += montarVariavel("0.00", ", ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }

        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    private String clearAndUpperCaseString(String valor) {
        String texto = ClearUtil.clearSpecialCharacXML(valor);
        return texto.toUpperCase();
    }

    private String montarVariavel(String texto, String ultCaracter) {
        String resultado = "\'";
        // Doubling single quotes keeps the literal closed, so O'NEIL becomes 'O''NEIL'. Java
        // appends a null value as the text null, giving 'null'.
        resultado += texto == null ? null : texto.replace("\'", "\'\'");
        resultado += "\'";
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
