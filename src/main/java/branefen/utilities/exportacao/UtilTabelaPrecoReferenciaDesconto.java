/*
 * Builds the SQL that reads per-customer price-table product rows from the Mentor database and
 * turns each row into a PostgreSQL-style upsert on "TabelaPrecoReferencia" for the Horr side.
 * findDadosBDMentor returns an IntegradorModel holding a SELECT marked MENTOR. The caller runs it
 * and passes the ResultSet to putDadosBDHorr, which reads columns by position, so the select list
 * and the getters must stay aligned. Each row becomes one statement that updates the matching
 * price and inserts it only when the update touched nothing. All statements go into one
 * IntegradorModel marked HORR with type UPDATE.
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

public class UtilTabelaPrecoReferenciaDesconto {

    /**
     * The tb.data_final filter uses today's date, so only base tables still valid today are read.
     * When dataUltimaSincronizacao is null, the tpp.data_atualizacao filter is left out and every
     * matching row comes back, which gives a full load instead of an incremental one.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // Column order is the contract with putDadosBDHorr: 1 table id, 2 reference code, 3
        // id_grade_cor, 4 base sale price, 5 adjustment percentage. The where clause ties the
        // person-table product to the same product as the base-table row.
        String comando = "select tp.id_tabela_preco_pessoa, "
                + "p.codigo_referencia, "
                + "gc.id_grade_cor, "
                + " tbp.valor_venda, "
                + "tpp.perc_reajuste "
                + "from tabela_preco_pessoa_prod     tpp "
                + "inner join tabela_preco_pessoa    tp  on tp.id_tabela_preco_pessoa = tpp.ID_TAB_PRECO_PESSOA "
                + "inner join tabela_preco_base      tb  on tb.id_tabela_preco_base   = tp.ID_TABELA_BASE "
                + "inner join tabela_preco_base_prod tbp on tbp.ID_TABELA_PRECO_BASE  = tb.id_tabela_preco_base "
                + "inner join produto                p   on p.id_produto = tbp.id_produto "
                + "inner join produto_grade          pg  on pg.id_produto = p.id_produto "
                + "inner join grade_cor              gc  on gc.id_produto_grade = pg.id_produto_grade "
                + "inner join unidade_medida         u   on u.id_unidade_medida = p.id_unidade_medida "
                + "where tpp.id_produto = tbp.id_produto "
                + " and p.codigo_referencia is not null";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        // The date is appended as text carrying the quotes DateUtil adds, so it becomes an SQL
        // literal.
        comando += " and tb.data_final >= ";
        comando += date;
        comando += " ";
        // The semicolon terminator is appended only in this branch.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and tpp.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Consumes the cursor to its end, and an empty ResultSet yields a model with an empty command
     * list. getInt and getDouble return 0 for SQL NULL, so a missing percentage arrives as 0.0 and
     * leaves the price unchanged.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        String comando;
        List<String> comandos = new ArrayList<>();
        while (rs.next()) {
            Integer idTabelaPreco = rs.getInt(1);
            String codReferencia = rs.getString(2);
            Integer idGradeCor = rs.getInt(3);
            Double valorVenda = rs.getDouble(4);
            Double percDesconto = rs.getDouble(5);
            // Only a negative percentage on a positive price is applied, as a discount by its
            // absolute value. For example, price 200 with -15 gives 200 - 200*0.15 = 170. Zero or
            // positive values keep the base price.
            if ((percDesconto != null)  && (percDesconto < 0) && (valorVenda > 0)) {
                percDesconto = Math.abs(percDesconto);
                valorVenda = (valorVenda - (valorVenda * (percDesconto / 100)));

            }
            //SE NÃO HOUVER ELE INSERE
            comando = "WITH upsert AS("
                    + " UPDATE \"TabelaPrecoReferencia\" SET ";
            // The update sets only preco. It matches on table id, codProduto (the id_grade_cor)
            // and reference code, and these three decide whether the row already exists.
            comando = comando + montarParametro("preco", " = ");
            comando = comando + montarVariavel(valorVenda.toString(), " ");

            comando = comando + "WHERE ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(idTabelaPreco.toString(), " and  ");

            comando = comando + montarParametro("codProduto", " = ");
            comando = comando + montarVariavel(idGradeCor.toString(), " and  ");

            comando = comando + montarParametro("codReferencia", " = ");
            comando = comando + montarVariavel(codReferencia, "  ");
            comando = comando + "returning * ) ";
            // The insert runs only when the CTE's RETURNING produced no row. Its values must
            // follow the same order as this column list.
            comando = comando + "INSERT INTO \"TabelaPrecoReferencia\"(";

            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("codProduto", ", ");
            comando = comando + montarParametro("codReferencia", ", ");
            comando = comando + montarParametro("preco", ") ");

            comando = comando + " SELECT ";
            comando = comando + montarVariavel(idTabelaPreco.toString(), ", ");
            comando = comando + montarVariavel(idGradeCor.toString(), ", ");
            comando = comando + montarVariavel(codReferencia, ", ");
            comando = comando + montarVariavel(valorVenda.toString(), " ");
            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            // Each generated statement is also printed to standard output.
            System.out.println(comando + "\n");
            comandos.add(comando);
        }
        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);
        return i;
    }

    /**
     * Passes the text through ClearUtil.clearSpecialCharacXML and upper-cases the result.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Wraps the value in single quotes, so numbers travel as quoted text: 170.0 with " " gives
     * '170.0' followed by a space.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        s = s + texto;
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Double quotes keep mixed-case identifiers such as codTabelaPreco in their exact case in the
     * target database.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }

    /**
     * A trimmed length of exactly 11 gives "F" and any other length gives "J", so 14 characters
     * give "J". A null argument throws NullPointerException at trim.
     */
    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11) {
            return "F";
        } else {
            return "J";
        }
    }

    /**
     * Falls back to nome when nomeFantasia is null, empty or only whitespace.
     */
    private String getNomeFantasia(String nomeFantasia, String nome) {
        if ((nomeFantasia == null) || (nomeFantasia.trim().length() == 0)) {
            return nome;
        } else {
            return nomeFantasia;
        }
    }

}
