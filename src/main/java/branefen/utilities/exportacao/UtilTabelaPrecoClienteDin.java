/*
 * Builds SQL text that links price tables to clients. The two find methods return SELECT commands
 * tagged MENTOR, and each yields pairs of price-table id and client id. putDadosBDHorr turns each
 * pair from such a result set into write commands tagged HORR. The caller runs a find command and
 * passes its ResultSet to putDadosBDHorr. Both queries put the table id in column 1 and the client
 * id in column 2, which is the order putDadosBDHorr reads them. No state is kept between calls,
 * and each method builds a new IntegradorModel.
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

public class UtilTabelaPrecoClienteDin {

    // como a tabela de preco base pode ser tabela de preco para varios representantes  
    // primerio pega do mentor as tabelas diferentes e cruza com os clientes desses representantes e insere no horr
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // Only active dynamic conditions on main base tables qualify. A representative with
        // several cliente_faturamento rows yields one row per billing row, so the same client can
        // appear more than once.
        String comando = "select b.id_tabela_preco_base, cf.id_cliente from TABELA_PRECOS_DINAMICA_COND t "
                + " inner join tabela_preco_base b on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " inner join pessoa p on p.id_pessoa = t.id_pessoa"
                + " inner join representante c on c.id_pessoa = p.id_pessoa"
                + " inner join cliente_faturamento cf on cf.id_representante = c.id_representante"
                + " where t.ativo = 1 and b.tabela_principal = 1";

        // The date from DateUtil goes straight after >=, so it must already be a complete quoted
        // SQL literal. Base tables whose data_final is earlier than today are left out.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando = comando + " and b.data_final >= ";
        comando = comando + date;
        comando = comando + " ";

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Reaches clients through person groups instead: every active person in the group named by an
     * active dynamic condition contributes its clients. This query has no filter on
     * tabela_principal.
     */
    public IntegradorModel findDadosBDMentorGR(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // só tenho de pegar todos clientes
        String comando = "select b.id_tabela_preco_base, c.id_cliente from tabela_preco_base b"
                + " inner join TABELA_PRECOS_DINAMICA_COND t on t.id_tabela_precos_base = b.ID_TABELA_PRECO_BASE"
                + " inner join grupo_pessoas g on g.id_grupo_pessoa = t.id_grupo_pessoas"
                + " inner join pessoa p on p.id_grupo_pessoas = g.id_grupo_pessoa"
                + " inner join cliente c on c.id_pessoa = p.id_pessoa"
                + " where p.ativo = 1 and t.ativo = 1";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando = comando + " and b.data_final >= ";
        comando = comando + date;
        comando = comando + " ";
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Emits one upsert per result row, plus a Cliente update when principal is true. principal
     * must be non-null, because the if unboxes it. An empty result set gives an empty command
     * list. getInt returns 0 for a SQL NULL, so a null id enters the SQL as '0'.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs, Boolean principal) throws SQLException {
        List comandos = new ArrayList<>();

        Integer id = 0;
        Integer idCliente = 0;

        while (rs.next()) {
            id = rs.getInt(1);
            idCliente = rs.getInt(2);

            // The UPDATE only matches a row that already holds this exact client and table, and it
            // rewrites the same table id, so it acts as an existence check. The INSERT runs only
            // when that UPDATE returned nothing. Example: id 7 and client 42 give UPDATE
            // "TabelaPrecoCliente" SET "codTabelaPreco" = '7' WHERE "codCliente" = '42'  and
            // "codTabelaPreco" = '7' returning * ) INSERT ... SELECT '7', '42' WHERE NOT EXISTS
            // (SELECT 1 FROM upsert);
            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoCliente\" SET ";

            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " ");
            comando = comando + "WHERE ";

            comando = comando + montarParametro("codCliente", " = ");
            comando = comando + montarVariavel(idCliente.toString(), " ");

            comando = comando + " and ";

            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " ");

            comando = comando + "returning * ) ";

            comando = comando + "INSERT INTO "
                    + "\"TabelaPrecoCliente\"(";
            comando = comando + montarParametro("codTabelaPreco", ", ");

            comando = comando + montarParametro("codCliente", " ) ");

            comando = comando + " SELECT ";

            comando = comando + montarVariavel(id.toString(), ", ");
            comando = comando + montarVariavel(idCliente.toString(), " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);

            // This is added right after the pair's upsert. A client that appears with several
            // tables gets one Cliente UPDATE per row, so the later one in the list sets the final
            // codTabelaPreco when the commands run in list order.
            if (principal) { // se for principal tenho de atualizar a tabela de preco do cliente
                comando = "UPDATE \"Cliente\" SET ";
                comando = comando + montarParametro("codTabelaPreco", " = ");
                comando = comando + montarVariavel(id.toString(), " ");

                comando = comando + "WHERE ";
                comando = comando + montarParametro("codCliente", " = ");
                comando = comando + montarVariavel(idCliente.toString(), " ");
                comando = comando + "; ";
                comandos.add(comando);
            }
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
     * Wraps texto in single quotes and appends ultCaracter. For example, ("42", " ") gives '42'
     * followed by a space, so every value, numeric or not, enters the SQL as a quoted literal.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        s = s + texto;
        s = s + "'";
        s = s + ultCaracter;
        return s;

    }

    /**
     * Wraps a column or table name in double quotes so the database does not case-fold
     * codTabelaPreco, then appends the separator. For example, ("codCliente", " = ") gives
     * "codCliente" = .
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;

    }

    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11) {
            return "F";
        } else {
            return "J";
        }
    }

    private String getNomeFantasia(String nomeFantasia, String nome) {
        if ((nomeFantasia == null) || (nomeFantasia.trim().length() == 0)) {
            return nome;
        } else {
            return nomeFantasia;
        }

    }
}
