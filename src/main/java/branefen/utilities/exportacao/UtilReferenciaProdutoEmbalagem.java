/*
 * Exports packaging options per product grade to "ReferenciaProdutoEmbalagem". findDadosBDMentor
 * describes a SELECT, tagged MENTOR, joining packaging items to the active non-main colour grades
 * of active products, optionally limited to packagings updated since the last sync. putDadosBDHorr
 * reads each row by position and turns it into an upsert, tagged HORR, keyed by reference code,
 * packaging id and grade-colour id. The upsert stores the item quantity as the sale multiplier and
 * the markup percentage as a factor.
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

public class UtilReferenciaProdutoEmbalagem {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao){
        IntegradorModel i = new IntegradorModel();
        // The join yields one row per packaging item and active grade colour, so an item repeats
        // once for each grade of its product.
        String comando = "select g.id_grade_cor, p.id_produto, p.codigo_referencia, i.id_embalagem, i.quantidade, i.PERC_MAJORACAO " +
                            " from embalagem_produto e " +
                            " inner join item_embalagem_produto i on i.id_embalagem_produto = e.id_embalagem_produto " +
                            " inner join produto p on e.id_produto = p.id_produto " +
                            " inner join produto_grade pg on pg.id_produto = p.id_produto " +
                            " inner join grade_cor g on g.id_produto_grade = pg.id_produto_grade " +
                            " where p.ativo = 1 " +
                            " and g.grade_principal <> 1  " +
                            " and g.ativo = 1 " +
                            " and i.id_embalagem <> 33";

        // Without a sync date every matching packaging is selected; with one, only packagings
        // whose data_atualizacao is later.
        if(dataUltimaSincronizacao!=null) {
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and e.data_atualizacao > ";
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
            Integer idGradeCor = rs.getInt(1);
            Integer idProduto = rs.getInt(2);
            String codReferencia = rs.getString(3);
            Integer idEmbalagem = rs.getInt(4);
            Double quantidade = rs.getDouble(5);
            Double percMajoracao = rs.getDouble(6);
            // A positive percentage becomes a multiplier, so 15 gives 0.15 and then 1.15. Zero,
            // negative or NULL (read as 0) gives 1.0.
            if(percMajoracao > 0){
                percMajoracao = percMajoracao / 100;
                percMajoracao = percMajoracao + 1;
            } else {
                percMajoracao = 1.00;
            }

            // A missing or zero reference code falls back to the product id.
            if(codReferencia == null || codReferencia.isEmpty() || codReferencia.equals("0")){
                codReferencia = idProduto.toString();
            }

            // Updates the row matching reference, packaging and grade-colour id; the INSERT below
            // runs only when this matched nothing.
            String comando = "WITH upsert AS( UPDATE \"ReferenciaProdutoEmbalagem\" SET ";
            comando += montarParametro("fatorMultiVenda", " = ");
            // Double.toString renders the quantity, so 12 units are written as '12.0'.
            comando += montarVariavel(quantidade.toString(), ", ");
            comando += montarParametro("taxaDescAcres", " = ");
            comando += montarVariavel(percMajoracao.toString(), " ");
            comando += "WHERE ";
            comando += montarParametro("codReferencia", " = ");
            comando += montarVariavel(codReferencia, " and ");
            comando += montarParametro("codEmbalagem", " = ");
            comando += montarVariavel(idEmbalagem.toString(), "and ");
            comando += montarParametro("codProduto", " = ");
            comando += montarVariavel(idGradeCor.toString(), " ");
            comando += "returning * ) ";

            // Insert columns and SELECT values follow the same order, and codProduto receives the
            // grade-colour id rather than the product id.
            comando += "INSERT INTO \"ReferenciaProdutoEmbalagem\"(";
            comando += montarParametro("codReferencia", ", ");
            comando += montarParametro("codProduto", ", ");
            comando += montarParametro("codEmbalagem", ", ");
            comando += montarParametro("fatorMultiVenda", ", ");
            comando += montarParametro("taxaDescAcres", ") ");

            comando += " SELECT ";
            comando += montarVariavel(codReferencia, ", ");
            comando += montarVariavel(idGradeCor.toString(), ", ");
            comando += montarVariavel(idEmbalagem.toString(), ", ");
            comando += montarVariavel(quantidade.toString(), ", ");
            comando += montarVariavel(percMajoracao.toString(), " ");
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
     * Wraps texto in single quotes and appends ultCaracter. A null texto is concatenated as the
     * word null inside the quotes.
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
     * Quoting keeps mixed-case names such as fatorMultiVenda and taxaDescAcres exact.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }

}
