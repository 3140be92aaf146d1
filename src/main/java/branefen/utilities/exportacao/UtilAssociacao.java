/*
 * Builds both halves of a person-group sync. findDadosBDMentor returns a SELECT, tagged SELECT and
 * MENTOR, over active grupo_pessoas rows, narrowed to rows changed after the last sync when a date
 * is given. putDadosBDHorr turns that query's result rows into one PostgreSQL upsert per row on
 * "Associacao", tagged UPDATE and HORR. It reads columns by position, so the SELECT must keep the
 * id first and the name second. The ids written as codAssociacao are the id_grupo_pessoa values
 * that UtilCliente stores in a client's codAssociacao.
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

public class UtilAssociacao {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        String comando = "select distinct(c.id_grupo_pessoa), c.nome_grupo from  grupo_pessoas  c where c.ativo = 1 ";

        // A null date adds no filter, so every active group is returned. The base query already
        // has a WHERE, which is why the filter starts with " and".
        if(dataUltimaSincronizacao != null){
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);

        return i;

    }

    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        // Holds one SQL string per result row, and stays empty if the result set has no rows.
        List comandos = new ArrayList();

        while(rs.next()) {
            Integer id = rs.getInt(1);
            String descricao = clearAndUpperCaseString(rs.getString(2));

            // This is a writable-CTE upsert. The UPDATE changes the row with this code and returns
            // it. The INSERT's SELECT produces a row only when upsert returned nothing, so each
            // statement either updates or inserts, never both.
            String comando = "WITH upsert AS( UPDATE \"Associacao\" SET ";
            comando += montarParametro("descricao"," = ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE ";
            comando += montarParametro("codAssociacao", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";
            comando += "INSERT INTO \"Associacao\"(";
            comando += montarParametro("codAssociacao", ", ");
            comando += montarParametro("descricao", ") ");
            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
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

    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Doubles embedded quotes, wraps the text in single quotes and appends the separator: O'NEIL
     * with ", " becomes 'O''NEIL', .
     */
    private String montarVariavel(String texto, String ultCaracter){
        String s = "'";
        // aspas simples dobradas para o literal SQL
        s=s+(texto != null ? texto.replace("'", "''") : texto);
        s=s+"'";
        s=s+ultCaracter;
        return s;
    }

    /**
     * The double quotes make a quoted identifier, which keeps mixed case: ("codAssociacao", " = ")
     * gives "codAssociacao" = .
     */
    private String montarParametro(String texto, String ultCaracter){
        String s = "\"";
        s=s+texto;
        s=s+"\"";
        s=s+ultCaracter;
        return s;
    }
}
