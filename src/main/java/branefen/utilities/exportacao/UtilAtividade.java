/*
 * Syncs business activities. findDadosBDMentor builds a SELECT, tagged SELECT and MENTOR, of each
 * activity id with its uppercased name from RAMO_ATIVIDADE, with no active-flag filter.
 * putDadosBDHorr reads the result by column position and emits one upsert on "Atividade" per row,
 * tagged UPDATE and HORR. The ids become codAtividade, the same value UtilCliente writes from
 * cliente_faturamento's id_ramo_atividade.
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

public class UtilAtividade {


    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        String comando = "select distinct(c.id_ramo_atividade), upper(c.nome) from RAMO_ATIVIDADE c ";

        // The base query has no WHERE, so the filter opens with " where". If a condition is added
        // to the base query, this must change to " and".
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
        List comandos = new ArrayList();

        while(rs.next()) {
            // getInt returns 0 for a SQL NULL, so a missing id would be written as '0'.
            Integer id = rs.getInt(1);
            String descricao = clearAndUpperCaseString(rs.getString(2));

            // Same update-or-insert shape as the other exporters. For id 12, the UPDATE targets
            // "codAtividade" = '12', and the INSERT runs only if that matched no row.
            String comando = "WITH upsert AS( UPDATE \"Atividade\" SET ";
            comando += montarParametro("descricao"," = ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE ";
            comando += montarParametro("codAtividade", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";
            comando += "INSERT INTO \"Atividade\"(";
            comando += montarParametro("codAtividade", ", ");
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

    /**
     * The query already uppercases the name; it is uppercased again here after cleaning, since
     * cleaning could change its case.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Ids are also emitted as quoted literals, so 12 becomes '12'.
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
     * Produces the double-quoted column name followed by the given separator.
     */
    private String montarParametro(String texto, String ultCaracter){
        String s = "\"";
        s=s+texto;
        s=s+"\"";
        s=s+ultCaracter;
        return s;
    }

}
