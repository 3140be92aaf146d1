/*
 * Builds the SQL that copies the per-product prices of customer price tables into
 * "TabelaPrecoReferencia". findDadosBDMentor returns a SELECT with nine columns. putDadosBDHorr
 * reads those columns by position and turns each row into one upsert command, keyed on price
 * table, color grade and reference. Before writing, a negative adjustment lowers the sale price,
 * and an empty reference falls back to the product id. The class keeps no state between calls.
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

public class UtilTabelaPrecoReferencia {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        IntegradorModel integrador = new IntegradorModel();
        // Joins each customer-table product to the same product in its base table (tpp.id_produto
        // = tbp.id_produto), then expands every product to its color grades, so a product with
        // three colors yields three rows with the same price.
        String comando = "select tp.id_tabela_preco_pessoa, p.codigo_referencia, gc.id_grade_cor, "
                + " u.sigla, tbp.valor_venda, tbp.perc_minimo, tpp.perc_comissao, tpp.perc_reajuste, p.id_produto"
                + " from tabela_preco_pessoa_prod     tpp"
                + " inner join tabela_preco_pessoa    tp  on tp.id_tabela_preco_pessoa = tpp.ID_TAB_PRECO_PESSOA"
                + " inner join tabela_preco_base      tb  on tb.id_tabela_preco_base   = tp.ID_TABELA_BASE"
                + " inner join tabela_preco_base_prod tbp on tbp.ID_TABELA_PRECO_BASE  = tb.id_tabela_preco_base"
                + " inner join produto                p   on p.id_produto = tbp.id_produto"
                + " inner join produto_grade          pg  on pg.id_produto = p.id_produto"
                + " inner join grade_cor              gc  on gc.id_produto_grade = pg.id_produto_grade"
                + " inner join unidade_medida         u   on u.id_unidade_medida = p.id_unidade_medida"
                + " where tpp.id_produto = tbp.id_produto "
                + " and tpp.ativo = 1"
                + " and tbp.ativo = 1";

        if (date != null) {
            comando += " and tb.data_final >= ";
            comando += date;
            comando += " ";
        }

        // Incremental runs look only at tbp.data_atualizacao, keeping rows updated strictly after
        // the last sync time.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and tbp.data_atualizacao > ";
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
            // Columns are read by position, so their order in the SELECT above must stay in step;
            // getInt and getDouble give 0 for SQL NULL.
            Integer idTabelaPreco = rs.getInt(1);
            String codReferencia = clearAndUpperCaseString(rs.getString(2));
            Integer idGradeCor = rs.getInt(3);
            String unidadeMedida = clearAndUpperCaseString(rs.getString(4));
            Double valorVenda = rs.getDouble(5);
            // The maximum discount is written as 0.0 for every row.
            Double percMaximoDesconto = 0.0;
            Double percComissao = rs.getDouble(7);
            Double perReajuste = rs.getDouble(8);

            // reajuste negativo vira desconto percentual sobre o valor de venda
            if (perReajuste != null && perReajuste < 0 && valorVenda > 0) {
                // Example: a sale price of 200.0 with an adjustment of -10 gives 200.0 - 200.0 *
                // 0.10 = 180.0. Positive adjustments, or a sale price of 0, leave the price
                // unchanged.
                perReajuste = Math.abs(perReajuste);
                valorVenda = valorVenda - (valorVenda * (perReajuste / 100));
            }

            Integer idProduto = rs.getInt(9);

            // A reference that is empty or "0" is replaced by the product id, so product 345 with
            // reference 0 is sent as '345'.
            if (codReferencia == null || codReferencia.isEmpty() || codReferencia.equals("0")) {
                codReferencia = idProduto.toString();
            }

            // The UPDATE sets codProduto and codReferencia to the same values its WHERE matches
            // on, so in effect it refreshes the unit, price, discount and commission of an
            // existing row; the INSERT runs only when no row matched.
            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoReferencia\" SET ";
            comando += montarParametro("codProduto", " = ");
            comando += montarVariavel(idGradeCor.toString(), ", ");

            comando += montarParametro("codReferencia", " = ");
            comando += montarVariavel(codReferencia, ", ");

            comando += montarParametro("codUnidade", " = ");
            comando += montarVariavel(unidadeMedida, ", ");

            comando += montarParametro("preco", " = ");
            // Double.toString gives text such as 180.0 inside quotes, and the database converts it
            // to the column type.
            comando += montarVariavel(valorVenda.toString(), ", ");

            comando += montarParametro("perDescontoMaximo", " = ");
            comando += montarVariavel(percMaximoDesconto.toString(), ", ");

            comando += montarParametro("perComissao", " = ");
            comando += montarVariavel(percComissao.toString(), " ");

            comando += "WHERE ";
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(idTabelaPreco.toString(), " and  ");

            comando += montarParametro("codProduto", " = ");
            comando += montarVariavel(idGradeCor.toString(), " and  ");

            comando += montarParametro("codReferencia", " = ");
            comando += montarVariavel(codReferencia, "  ");

            comando += "returning * ) ";

            comando += "INSERT INTO \"TabelaPrecoReferencia\"(";
            comando += montarParametro("codTabelaPreco", ", ");
            comando += montarParametro("codProduto", ", ");
            comando += montarParametro("codReferencia", ", ");
            comando += montarParametro("codUnidade", ", ");
            comando += montarParametro("preco", ", ");
            comando += montarParametro("perDescontoMaximo", ", ");
            comando += montarParametro("perComissao", ") ");

            comando += " SELECT ";

            comando += montarVariavel(idTabelaPreco.toString(), ", ");
            comando += montarVariavel(idGradeCor.toString(), ", ");
            comando += montarVariavel(codReferencia, ", ");
            comando += montarVariavel(unidadeMedida, ", ");
            comando += montarVariavel(valorVenda.toString(), ", ");
            comando += montarVariavel(percMaximoDesconto.toString(), ", ");
            comando += montarVariavel(percComissao.toString(), " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            // Every generated command is also printed to standard output.
            System.out.println(comando + "\n");

            comandos.add(comando);
        }

        // The commands go back as a list, marked UPDATE and HORR.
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
        // Same quoting as the other builders: single quotes inside the value are doubled, and null
        // becomes 'null'.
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

    /**
     * Classifies a tax id by its length after trimming: 11 characters gives F and any other length
     * gives J, so 12345678901 is F and a 14-digit id is J.
     */
    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11) {
            return "F";
        } else {
            return "J";
        }

    }

    /**
     * Falls back to the full name when the trade name is null or only blanks.
     */
    private String getNomeFantasia(String nomeFantasia, String nome) {
        if (nomeFantasia == null || nomeFantasia.trim().length() == 0) {
            return nome;
        } else {
            return nomeFantasia;
        }
    }

}
