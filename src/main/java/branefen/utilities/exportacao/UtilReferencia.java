/*
 * Exports product references. findDadosBDMentor describes a SELECT, tagged MENTOR, of active
 * output products with their unit symbol and classification code, limited to recently updated rows
 * when a sync date is given. putDadosBDHorr reads each result row by position and turns it into an
 * upsert on "Referencia", tagged HORR. Text columns other than the classification code are cleaned
 * and upper-cased before being quoted into the SQL.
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

public class UtilReferencia {

    /**
     * With a null dataUltimaSincronizacao the date filter is skipped and every active output
     * product is selected; otherwise only rows whose data_atualizacao is later than that timestamp
     * are selected.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
        IntegradorModel i = new IntegradorModel();
        // The order of the eight columns is the positional contract read by putDadosBDHorr.
        String comando = "select c.codigo_referencia, c.nome_auxiliar, u.sigla, cp.codigo," +
                            " c.ativo, c.observacao, c.id_produto, c.nome " +
                            " from PRODUTO c " +
                            " inner join UNIDADE_MEDIDA u on c.id_unidade_medida = u.id_unidade_medida" +
                            " inner join classificacao_produtos cp on cp.id_classificacao_produtos = c.id_classificacao_produtos" +
                            "  where c.entrada_saida = 1 and" +
                            " c.ativo = 1";
        if(dataUltimaSincronizacao!=null) {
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
        List<Object> comandos = new ArrayList();
        while (rs.next()){
            String codReferencia = clearAndUpperCaseString(rs.getString(1));
            String nomeAuxiliar = clearAndUpperCaseString(rs.getString(2));
            String unidMed = clearAndUpperCaseString(rs.getString(3));
            String codClassificacao = rs.getString(4);
            // rs.getInt returns 0 for SQL NULL, so a NULL flag goes through getAtivoInativo as 0.
            String ativo = getAtivoInativo(rs.getInt(5));
            String descritivo = clearAndUpperCaseString(rs.getString(6));
            Integer idProduto = rs.getInt(7);
            String nome = clearAndUpperCaseString(rs.getString(8));

            // A missing reference code, or the text 0, falls back to the product id, so product 57
            // with no code is keyed as '57'.
            if(codReferencia == null || codReferencia.isEmpty() || codReferencia.equals("0")){
                codReferencia = idProduto.toString();
            }
            // An empty auxiliary name falls back to the cleaned product name for desReferencia.
            if(nomeAuxiliar == null || nomeAuxiliar.isEmpty()){
                nomeAuxiliar = nome;
            }

            // The UPDATE runs inside a CTE with RETURNING *, and the INSERT below runs only when
            // that CTE returned no row. Each statement therefore either updates the existing
            // reference or creates it, keyed by codReferencia.
            String comando = "WITH upsert AS( UPDATE \"Referencia\" SET ";
            comando += montarParametro("desReferencia", " = ");
            comando += montarVariavel(nomeAuxiliar, ", ");
            comando += montarParametro("codUnidade", " = ");
            comando += montarVariavel(unidMed, ", ");
            comando += montarParametro("codGrupo", " = ");
            comando += montarVariavel(codClassificacao, ", ");
            comando += montarParametro("descritivo", " = ");
            comando += montarVariavel(descritivo, ", ");
            comando += montarParametro("xAtivo", " = ");
            comando += montarVariavel(ativo, " ");
            comando += "WHERE ";
            comando += montarParametro("codReferencia", " = ");
            comando += montarVariavel(codReferencia, " ");
            comando += "returning * ) ";

            // The column list here and the SELECT values below must stay in the same order, or
            // values land in the wrong columns.
            comando += "INSERT INTO \"Referencia\"(";
            comando += montarParametro("codReferencia", ", ");
            comando += montarParametro("desReferencia", ", ");
            comando += montarParametro("codUnidade", ", ");
            comando += montarParametro("codGrupo", ", ");
            comando += montarParametro("descritivo", ", ");
            comando += montarParametro("xAtivo", ") ");

            comando += " SELECT ";

            comando += montarVariavel(codReferencia, ", ");
            comando += montarVariavel(nomeAuxiliar, ", ");
            comando += montarVariavel(unidMed, ", ");
            comando += montarVariavel(codClassificacao, ", ");
            comando += montarVariavel(descritivo, ", ");
            comando += montarVariavel(ativo, " ");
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
     * Runs ClearUtil.clearSpecialCharacXML and then upper-cases the result, so values are stored
     * in upper case.
     */
    private String clearAndUpperCaseString(String string){
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }


    /**
     * A null texto is concatenated as the word null inside the quotes; ultCaracter is the
     * separator for the next fragment.
     */
    private String  montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        // single quotes inside the literal are doubled so the SQL stays valid
        s = s + (texto == null ? null : texto.replace("'", "''"));
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Quoting keeps mixed-case column names such as desReferencia and xAtivo exact.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }
    /**
     * Returns S when the flag equals SIM_SHORT and N for any other value.
     */
    private String getAtivoInativo(int ativo){
        if(ativo == ConstantsIntegrador.SIM_SHORT){
            return "S";
        } else {
            return "N";
        }
    }


}
