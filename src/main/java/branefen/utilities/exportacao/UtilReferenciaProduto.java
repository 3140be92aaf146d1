/*
 * Exports the colour grades of products to "ReferenciaProduto". findDadosBDMentor describes a
 * SELECT, tagged MENTOR, of active non-main colour grades of active output products.
 * putDadosBDHorr reads each row by position and turns it into an upsert, tagged HORR, keyed by
 * grade-colour id and reference code. The billing-start date column appears only for rows that
 * have one, and null values in this file are written as SQL NULL rather than quoted text.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.tools.ClearUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilReferenciaProduto {

    /**
     * The query has no date condition, so each run selects all matching grades.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
        IntegradorModel i = new IntegradorModel();
        // The nine columns are read by position in putDadosBDHorr, so their order must not change.
        String comando = "select distinct(g.id_grade_cor), p.codigo_referencia, g.id_cor, p.nome, g.ativo, p.id_produto, p.horr_promocao, p.HORR_FATOR_MULTI_VENDA, p.data_inicio_faturamento " +
                            " from GRADE_COR g " +
                            " inner join PRODUTO_GRADE pg on pg.id_produto_grade = g.id_produto_grade" +
                            " inner join PRODUTO p on p.id_produto = pg.id_produto" +
                            " where p.entrada_saida = 1" +
                            " and p.ativo = 1" +
                            " and g.grade_principal <> 1 " +
                            " and g.ativo = 1";

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List<Object> comandos = new ArrayList();
        while (rs.next()){
            Integer idGradeCor = rs.getInt(1);
            String codReferencia = clearAndUpperCaseString(rs.getString(2));
            Integer idCor = rs.getInt(3);
            String descricao = clearAndUpperCaseString(rs.getString(4));
            // rs.getInt and rs.getDouble return 0 for SQL NULL, so a missing flag is 0 and a
            // missing factor is written as '0.0'.
            Integer ativo = rs.getInt(5);
            Integer idProduto = rs.getInt(6);
            String xPromocional = rs.getString(7);
            Double fatorMultiVenda = rs.getDouble(8);
            // rs.getDate yields a java.sql.Date, whose toString gives yyyy-mm-dd; that text is
            // what gets quoted into datEntregaMin.
            Date dataInicioFaturamento = rs.getDate(9);
            // The size code is the product id and the grade code is fixed at 1. codCor and
            // codGrade are set only on insert, never by the update.
            String tamanho = idProduto.toString();
            String grade = "1";
            // A missing or zero reference code falls back to the product id, matching the rule
            // used for references.
            if(codReferencia == null || codReferencia.isEmpty() || codReferencia.equals("0")){
                codReferencia = idProduto.toString();
            }

            // Updates the row matching both codProduto, which holds the grade-colour id, and
            // codReferencia. The INSERT that follows runs only when this UPDATE returned no row.
            String comando = "WITH upsert AS( UPDATE \"ReferenciaProduto\" SET " ;
            comando += montarParametro("xAtivo", " = ");
            comando += montarVariavel(getAtivo(ativo), ", ");
            comando += montarParametro("codTamanho", " = ");
            comando += montarVariavel(tamanho, ", ");
            comando += montarParametro("xPromocional", " = ");
            comando += montarVariavel(xPromocional, ", ");
            comando += montarParametro("fatorMultiVenda", " = ");
            comando += montarVariavel(fatorMultiVenda.toString(), ", ");
            // datEntregaMin is set only when a date exists, so on update a row without one keeps
            // its stored value.
            if(dataInicioFaturamento!=null){
                comando += montarParametro("datEntregaMin", " = ");
                comando += montarVariavel(dataInicioFaturamento.toString(), ", ");
            }
            comando += montarParametro("descritivo", " = ");
            comando += montarVariavel(descricao, " ");
            comando += "WHERE ";
            comando += montarParametro("codProduto", " = ");
            comando += montarVariavel(idGradeCor.toString(), " ");
            comando += " and ";
            comando += montarParametro("codReferencia", " = ");
            comando += montarVariavel(codReferencia, " ");
            comando += "returning * ) ";

            comando += "INSERT INTO \"ReferenciaProduto\"(" ;
            comando += montarParametro("codProduto", ", ");
            comando += montarParametro("codReferencia", ", ");
            comando += montarParametro("codCor", ", ");
            comando += montarParametro("codTamanho", ", ");
            comando += montarParametro("codGrade", ", ");
            comando += montarParametro("xAtivo", ", ");
            comando += montarParametro("xPromocional", ", ");
            comando += montarParametro("fatorMultiVenda", ", ");
            // This column and its value below must be added under the same condition, so the
            // INSERT columns and SELECT values stay aligned.
            if(dataInicioFaturamento!=null){
                comando += montarParametro("datEntregaMin", ", ");
            }
            comando += montarParametro("descritivo", ") ");
            comando += " SELECT ";

            comando += montarVariavel(idGradeCor.toString(), ", ");
            comando += montarVariavel(codReferencia, ", ");
            comando += montarVariavel(idCor.toString(), ", ");
            comando += montarVariavel(tamanho, ", ");
            comando += montarVariavel(grade, ", ");
            comando += montarVariavel(getAtivo(ativo), ", ");
            comando += montarVariavel(xPromocional, ", ");
            comando += montarVariavel(fatorMultiVenda.toString(), ", ");
            if(dataInicioFaturamento!=null){
                comando += montarVariavel(dataInicioFaturamento.toString(), ", ");
            }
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

    private String clearAndUpperCaseString(String string){
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }


    /**
     * For example, ("2.5", ", ") gives '2.5', followed by the separator.
     */
    private String  montarVariavel(String texto, String ultCaracter) {
        // a null value is written as SQL NULL, not as the text 'null'
        if (texto == null) {
            return "null" + ultCaracter;
        }
        String s = "'";
        // single quotes inside the literal are doubled so the SQL stays valid
        s = s + texto.replace("'", "''");
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Returns N when the flag is null or equals NAO_SHORT, and S for any other value.
     */
    private String getAtivo(Integer ativo){
        if(ativo == null || ativo.equals(ConstantsIntegrador.NAO_SHORT)){
            return "N";
        } else {
            return "S";
        }
    }


}
