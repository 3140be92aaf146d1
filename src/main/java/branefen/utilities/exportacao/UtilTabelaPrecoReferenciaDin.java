/*
 * Reads active base price-table product rows from the Mentor database and converts each into an
 * upsert on "TabelaPrecoReferencia" for the Horr side, filling unit, price, maximum discount and
 * commission. findDadosBDMentor builds the SELECT marked MENTOR. The caller executes it and hands
 * the ResultSet to putDadosBDHorr, which reads columns by position and emits one statement per row
 * inside a model marked HORR. Quoted values pass through a montarVariavel that doubles embedded
 * single quotes, and column names are double-quoted.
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

public class UtilTabelaPrecoReferenciaDin {

    /**
     * Only products with tbp.ativo = 1 in a base table whose data_final is today or later are
     * selected. With a null dataUltimaSincronizacao, the tbp.data_atualizacao filter is left out
     * and the full set is returned.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        IntegradorModel i = new IntegradorModel();
        // Column positions are 1 base table id, 2 id_grade_cor, 3 unit sigla, 4 sale price, 5
        // product id and 6 reference code. putDadosBDHorr reads them by these numbers, so any
        // reordering here must be matched there.
        String comando = " select t.id_tabela_preco_base, "
                + "gc.id_grade_cor, "
                + "u.sigla, "
                + " tbp.valor_venda, "
                + "p.id_produto, "
                + "p.codigo_referencia "
                + " from TABELA_PRECO_BASE t "
                + "inner join tabela_preco_base_prod tbp  on  tbp.id_tabela_preco_base = t.id_tabela_preco_base "
                + " inner join produto                 p   on p.id_produto = tbp.id_produto "
                + " inner join produto_grade           pg  on pg.id_produto = p.id_produto "
                + " inner join grade_cor               gc  on gc.id_produto_grade = pg.id_produto_grade"
                + " inner join unidade_medida          u   on u.id_unidade_medida = p.id_unidade_medida "
                + " where tbp.ativo = 1";
        if (date != null) {
            comando += " and t.data_final >= ";
            comando += date;
            comando += " ";
        }
        // The semicolon terminator is appended only when a previous sync date is given.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and tbp.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Every row of the cursor yields one statement, and an empty cursor yields an empty list.
     * getInt and getDouble return 0 for SQL NULL, so a missing id or price arrives as 0.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs, Double percMax) throws SQLException {
        String comando;
        List<String> comandos = new ArrayList<>();
        while (rs.next()) {
            Integer idTabelaPreco = rs.getInt(1);
            Integer idGradeCor = rs.getInt(2);
            String unidadeMedida = rs.getString(3);
            Double valorVenda = rs.getDouble(4);
            Double perReajuste = 0.00;
            if ((perReajuste != null) && (perReajuste < 0) && (valorVenda > 0)) {
                perReajuste = Math.abs(perReajuste);
                valorVenda = (valorVenda - (valorVenda * (perReajuste / 100)));

            }
            // Column 6 is read before column 5, which is harmless because access is by index.
            String codReferencia = rs.getString(6);
            Integer idProduto = rs.getInt(5);
            // A null, empty or "0" reference code is replaced by the product id. For example,
            // product 345 with code "0" is sent as '345', so the key column always holds text.
            if((codReferencia == null) || (codReferencia.isEmpty()) || (codReferencia.equals("0"))){
                codReferencia = idProduto.toString();
            }
            // Maximum discount and commission are sent as 0.0 in both the update and the insert.
            Double percMaximoDesconto = 0.00;
            Double percComissao = 0.00;

            //SE NÃO HOUVER ELE INSERE
            comando = "WITH upsert AS("
                    + " UPDATE \"TabelaPrecoReferencia\" SET ";
            // The update rewrites codProduto and codReferencia with the same values used in its
            // WHERE key, along with unit, price and both percentages. A matched row therefore
            // keeps its key and receives fresh values.
            comando = comando + montarParametro("codProduto", " = ");
            comando = comando + montarVariavel(idGradeCor.toString(), ", ");
            
            comando = comando + montarParametro("codReferencia", " = ");
            comando = comando + montarVariavel(codReferencia, ", ");

            comando = comando + montarParametro("codUnidade", " = ");
            comando = comando + montarVariavel(unidadeMedida, ", ");

            comando = comando + montarParametro("preco", " = ");
            comando = comando + montarVariavel(valorVenda.toString(), ", ");

            comando = comando + montarParametro("perDescontoMaximo", " = ");
            comando = comando + montarVariavel(percMaximoDesconto.toString(), ", ");

            comando = comando + montarParametro("perComissao", " = ");
            comando = comando + montarVariavel(percComissao.toString(), " ");
            
            
            
            
            // The key is table id plus codProduto plus codReferencia. If no row matches, RETURNING
            // yields nothing and the INSERT below runs.
            comando = comando + "WHERE ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(idTabelaPreco.toString(), " and  ");

            comando = comando + montarParametro("codProduto", " = ");
            comando = comando + montarVariavel(idGradeCor.toString(), " and  ");

            comando = comando + montarParametro("codReferencia", " = ");
            comando = comando + montarVariavel(codReferencia, "  ");
            comando = comando + "returning * ) ";
            comando = comando + "INSERT INTO \"TabelaPrecoReferencia\"(";

            // The column list and the SELECT value list must keep the same seven entries in the
            // same order.
            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("codProduto", ", ");
            comando = comando + montarParametro("codReferencia", ", ");
            comando = comando + montarParametro("codUnidade", ", ");
            comando = comando + montarParametro("preco", ", ");
            comando = comando + montarParametro("perDescontoMaximo", ", ");
            comando = comando + montarParametro("perComissao", ") ");

            comando = comando + " SELECT ";
            comando = comando + montarVariavel(idTabelaPreco.toString(), ", ");
            comando = comando + montarVariavel(idGradeCor.toString(), ", ");
            comando = comando + montarVariavel(codReferencia, ", ");
            comando = comando + montarVariavel(unidadeMedida, ", ");
            comando = comando + montarVariavel(valorVenda.toString(), ", ");
            comando = comando + montarVariavel(percMaximoDesconto.toString(), ", ");
            comando = comando + montarVariavel(percComissao.toString(), " ");
            
            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            // Each statement is also echoed to standard output.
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
     * Embedded single quotes are doubled, so O'BRIEN becomes 'O''BRIEN' and stays one literal. A
     * null texto is concatenated as the text null inside the quotes.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        // aspas simples duplicadas para não quebrar o literal SQL
        s = s + (texto == null ? null : texto.replace("'", "''"));
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Double quotes keep camel-case column and table names in their exact case.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }
}
