/*
 * Builds SQL that exports per-client product prices and discounts from non-main dynamic price
 * tables. Two find methods produce 13-column SELECT commands tagged MENTOR: one reaches clients
 * through the condition's person directly, the other through that person's group. putDadosBDHorr
 * turns each result row into one upsert into DescontoProduto, tagged HORR. Both queries put
 * literal 0 in columns 5, 7, 9 and 12 so that the positions read by putDadosBDHorr line up. Column
 * 5 is never read, because the discount comes from the percMax argument instead.
 */
package branefen.utilities.exportacao;

import branefen.constants.ConstantsIntegrador;
import branefen.constants.ConstantsTipoComandoBD;
import branefen.model.IntegradorModel;
import branefen.utilities.DateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UtilTabelaPrecoClienteDinDescontoProduto {

    /**
     * Produces one row per colour (grade_cor) of every active product line in a base table with
     * tabela_principal = 0. Each row is joined through the dynamic condition's person to its
     * active clients, and to their billing record for id_ramo_atividade.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        IntegradorModel i = new IntegradorModel();
        String comando = " select gc.id_grade_cor,"
                + " t.id_tabela_preco_base,"
                + " t.data_inicial,"
                + " t.data_final,"
                + " 0,"
                + " c.id_cliente,"
                + " 0,"
                + " p.id_produto,"
                + " 0,"
                + " cf.id_ramo_atividade, "
                + " tbp.valor_venda,"
                + " 0,"
                + " p.codigo_referencia "

                + " from TABELA_PRECO_BASE t"
                + " inner join TABELA_PRECOS_DINAMICA_COND d on d.id_tabela_precos_base = t.id_tabela_preco_base "
                + " inner join PESSOA pes                  on d.id_pessoa = pes.id_pessoa "
                + " inner join cliente c                   on c.id_pessoa = pes.id_pessoa "
                + " inner join cliente_faturamento cf      on cf.id_cliente = c.id_cliente "
                + " inner join tabela_preco_base_prod tbp  on  tbp.id_tabela_preco_base = t.id_tabela_preco_base "
                + " inner join produto                 p   on p.id_produto = tbp.id_produto "
                + " inner join produto_grade           pg  on pg.id_produto = p.id_produto "
                + " inner join grade_cor               gc  on gc.id_produto_grade = pg.id_produto_grade "
                + " where tbp.ativo = 1 and c.ativo = 1 and t.tabela_principal = 0";

        // The end-date filter is added only when DateUtil returned a value. That value is appended
        // as-is after >=, so it must carry its own quotes.
        if (date != null) {

            comando = comando + " and t.data_final >= ";
            comando = comando + date;
            comando = comando + " ";
        }

        // With a last-sync date, only product lines whose data_atualizacao is strictly later are
        // exported, and date is reused for the date-time literal. A null date exports every
        // matching line.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando = comando + " and tbp.data_atualizacao > ";
            comando = comando + date;
        }
        // Sorting by dynamic condition id means the commands come out grouped by condition.
        comando = comando + " order by d.id_TABELA_PRECOS_DINAMICA_COND; ";
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Uses the same columns and filters as findDadosBDMentor, but the dynamic condition names a
     * person group, and every person in that group contributes its active clients. putDadosBDHorr
     * therefore handles either result unchanged.
     */
    public IntegradorModel findDadosBDMentorGRPessoa(Date dataUltimaSincronizacao) {
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        IntegradorModel i = new IntegradorModel();
        String comando = " select gc.id_grade_cor,"
                + " t.id_tabela_preco_base,"
                + " t.data_inicial,"
                + " t.data_final,"
                + " 0,"
                + " c.id_cliente,"
                + " 0,"
                + " p.id_produto,"
                + " 0,"
                + " cf.id_ramo_atividade, "
                + " tbp.valor_venda,"
                + " 0,"
                + " p.codigo_referencia "
                + " from TABELA_PRECO_BASE t"
                + " inner join TABELA_PRECOS_DINAMICA_COND d on d.id_tabela_precos_base = t.id_tabela_preco_base "
                + " inner join grupo_pessoas g             on g.id_grupo_pessoa = d.id_grupo_pessoas"
                + " inner join PESSOA pes                  on pes.id_grupo_pessoas = g.id_grupo_pessoa "
                + " inner join cliente c                   on c.id_pessoa = pes.id_pessoa "
                + " inner join cliente_faturamento cf      on cf.id_cliente = c.id_cliente "
                + " inner join tabela_preco_base_prod tbp  on  tbp.id_tabela_preco_base = t.id_tabela_preco_base "
                + " inner join produto                 p   on p.id_produto = tbp.id_produto "
                + " inner join produto_grade           pg  on pg.id_produto = p.id_produto "
                + " inner join grade_cor               gc  on gc.id_produto_grade = pg.id_produto_grade "
                + " where tbp.ativo = 1 and c.ativo = 1 and t.tabela_principal = 0";

        if (date != null) {

            comando = comando + " and t.data_final >= ";
            comando = comando + date;
            comando = comando + " ";
        }

        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando = comando + " and tbp.data_atualizacao > ";
            comando = comando + date;
        }
        comando = comando + " order by d.id_TABELA_PRECOS_DINAMICA_COND; ";

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Builds one DescontoProduto upsert per row, all using percMax as the discount. percMax and
     * both dates must be non-null, because toString is called on them. An empty result set gives
     * an empty list in a model of type UPDATE.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs, Double percMax) throws SQLException {
        List comandos = new ArrayList<>();

        Integer idGradeCor = 0;
        Integer idTabelaDinamica = 0;
        Date dataInicial = null;
        Date dataFinal = null;
        Double percDesconto = 0.0;
        Integer idCliente = 0;
        Integer qtdeMinima = 0;
        Integer idProduto = 0;
        Integer percDescPromocao = 0;
        Integer idRamoAtividade = 0;
        Double valorVenda = 0.0;
        Double percAcrescimo = 0.0;
        String codReferencia = "";


        while (rs.next()) {
            idGradeCor = rs.getInt(1);
            idTabelaDinamica = rs.getInt(2);
            dataInicial = rs.getDate(3);
            dataFinal = rs.getDate(4);
            // Column 5 is skipped, so every row gets the same percMax.
            percDesconto = percMax;
            idCliente = rs.getInt(6);
            // Columns 7, 9 and 12 are literal zeros in both shown queries, so minimum quantity,
            // promotional discount and increase come through as 0.
            qtdeMinima = rs.getInt(7);
            idProduto = rs.getInt(8);
            percDescPromocao = rs.getInt(9);
            idRamoAtividade = rs.getInt(10);
            valorVenda = rs.getDouble(11);
            percAcrescimo = rs.getDouble(12);
            codReferencia = rs.getString(13);
            // A missing, empty or "0" reference falls back to the product id. For example, product
            // 315 with no codigo_referencia gets codReferencia 315. The same value then goes into
            // both the WHERE and the INSERT.
            if (codReferencia == null || codReferencia.isEmpty() || codReferencia.equals("0")) {
                codReferencia = idProduto.toString();
            }

            // The UPDATE matches on table, colour, client and reference together. codProduto and
            // codReferencia are set to the values it matched on, so only preco and perDesconto
            // actually change an existing row.
            String comando = "WITH upsert AS( UPDATE \"DescontoProduto\" SET ";

            comando = comando + montarParametro("codProduto", " = ");
            comando = comando + montarVariavel(idGradeCor.toString(), ", ");

            comando = comando + montarParametro("codReferencia", " = ");
            comando = comando + montarVariavel(codReferencia, ", ");

            comando = comando + montarParametro("preco", " = ");
            comando = comando + montarVariavel(valorVenda.toString(), ", ");

            comando = comando + montarParametro("perDesconto", " = ");
            comando = comando + montarVariavel(percDesconto.toString(), " ");

            comando = comando + "WHERE ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(idTabelaDinamica.toString(), " and  ");

            comando = comando + montarParametro("codProduto", " = ");
            comando = comando + montarVariavel(idGradeCor.toString(), " and  ");

            comando = comando + montarParametro("codCliente", " = ");
            comando = comando + montarVariavel(idCliente.toString(), " and  ");

            comando = comando + montarParametro("codReferencia", " = ");
            comando = comando + montarVariavel(codReferencia, "  ");

            comando = comando + "returning * ) ";

            // The column list and the SELECT values below must stay in the same order, 13 each.
            // xTipoRegistro receives the fixed value D.
            comando = comando + "INSERT INTO "
                    + "\"DescontoProduto\"(";
            comando = comando + montarParametro("codProduto", ", ");

            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("datInicio", ", ");
            comando = comando + montarParametro("datFim", ", ");
            comando = comando + montarParametro("perDesconto", ", ");
            comando = comando + montarParametro("codCliente", ", ");
            comando = comando + montarParametro("qtdMinima", ", ");
            comando = comando + montarParametro("codReferencia", ", ");
            comando = comando + montarParametro("perDescontoPromocao", ", ");
            comando = comando + montarParametro("codAtividade", ", ");
            comando = comando + montarParametro("preco", ", ");
            comando = comando + montarParametro("perAcrescimo", ", ");
            comando = comando + montarParametro("xTipoRegistro", ") ");

            comando = comando + " SELECT ";

            comando = comando + montarVariavel(idGradeCor.toString(), ", ");
            comando = comando + montarVariavel(idTabelaDinamica.toString(), ", ");
            // getDate returns a java.sql.Date, whose toString gives yyyy-mm-dd, so the dates enter
            // the SQL as quoted ISO date text.
            comando = comando + montarVariavel(dataInicial.toString(), ", ");
            comando = comando + montarVariavel(dataFinal.toString(), ", ");
            comando = comando + montarVariavel(percDesconto.toString(), ", ");
            comando = comando + montarVariavel(idCliente.toString(), ", ");
            comando = comando + montarVariavel(qtdeMinima.toString(), ", ");
            comando = comando + montarVariavel(codReferencia, ", ");
            comando = comando + montarVariavel(percDescPromocao.toString(), ", ");
            comando = comando + montarVariavel(idRamoAtividade.toString(), ", ");
            comando = comando + montarVariavel(valorVenda.toString(), ", ");
            comando = comando + montarVariavel(percAcrescimo.toString(), ", ");
            comando = comando + montarVariavel("D", " ");

            // The INSERT adds a row only if the UPDATE returned none.
            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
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
     * Wraps texto in single quotes and appends ultCaracter. For example, ("O'X", ", ") yields
     * 'O''X', . A null texto is concatenated as the word null, giving 'null'.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        // aspas simples dentro do valor sao duplicadas para nao quebrar o literal SQL
        s = s + (texto == null ? null : texto.replace("'", "''"));
        s = s + "'";
        s = s + ultCaracter;
        return s;

    }

    /**
     * Double-quotes a column or table name so its mixed case is kept, then appends the separator.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;

    }
}
