/*
 * Builds SQL text for syncing dynamic price conditions between two databases. The find methods
 * return SELECT commands tagged MENTOR that list active conditions paired with a representative or
 * with a client. The put methods read the rows of those queries by column position and turn each
 * row into one upsert command, tagged HORR. The condition/representative queries feed
 * putDadosBDHorrTabelaPrecoCliente, and the condition/client queries feed putDadosBDHorrCliente.
 * Each upsert is a PostgreSQL data-modifying CTE: an UPDATE with returning, then an INSERT that
 * runs only when that UPDATE touched no row.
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

public class UtilTabelaPrecoClienteRepresentanteDin {

    public IntegradorModel findDadosBDMentorTabelaPrecoCliente(Date dataUltimaSincronizacao) {
        IntegradorModel integrador = new IntegradorModel();
        // Lists conditions tied directly to one person (t.id_pessoa) who is an active client, and
        // takes the representative from that client's billing record; distinct drops repeated
        // condition/representative pairs.
        String comando = "select distinct(t.id_TABELA_PRECOS_DINAMICA_COND), r.id_representante "
                + " from TABELA_PRECOS_DINAMICA_COND t "
                + " inner join tabela_preco_base b on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " inner join pessoa p on p.id_pessoa = t.id_pessoa"
                + " inner join cliente c on c.id_pessoa = p.id_pessoa"
                + " inner join cliente_faturamento cf on cf.id_cliente = c.id_cliente"
                + " inner join representante r on r.id_representante = cf.id_representante"
                + " inner join pessoa pp on pp.id_pessoa = c.id_pessoa"
                + " where pp.ativo = 1"
                + " and t.ativo = 1";

        // The cutoff is the current date, so only conditions whose base price table ends today or
        // later are listed; the quoted date format comes from DateUtil.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";

        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);

        return integrador;
    }

    public IntegradorModel findDadosBDMentorTabelaPrecoClienteGR(Date dataUltimaSincronizacao) {
        IntegradorModel integrador = new IntegradorModel();
        // Same pairing for conditions assigned to a group of people: every client whose person
        // belongs to the condition's group contributes its representative. With no distinct, a
        // pair shared by several clients comes back once per client, and each copy becomes its own
        // upsert.
        String comando = "select t.id_TABELA_PRECOS_DINAMICA_COND, r.id_representante "
                + " from TABELA_PRECOS_DINAMICA_COND t "
                + " inner join tabela_preco_base b on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " inner join grupo_pessoas g on g.id_grupo_pessoa = t.id_grupo_pessoas"
                + " inner join pessoa p on p.id_grupo_pessoas = t.id_grupo_pessoas"
                + " inner join cliente c on c.id_pessoa = p.id_pessoa"
                + " inner join cliente_faturamento cf on cf.id_cliente = c.id_cliente"
                + " inner join representante r on r.id_representante = cf.id_representante"
                + " inner join pessoa pp on pp.id_pessoa = c.id_pessoa"
                + " where pp.ativo = 1"
                + " and t.ativo = 1";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";

        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);

        return integrador;
    }

    /**
     * Expects column 1 = condition id and column 2 = representative id. An empty result set gives
     * an empty command list.
     */
    public IntegradorModel putDadosBDHorrTabelaPrecoCliente(ResultSet rs) throws SQLException {

        // Builds one command string per row; an empty result set leaves the list empty but still
        // returns a model.
        List<String> comandos = new ArrayList<String>();

        while (rs.next()) {
            // getInt returns 0 for SQL NULL, so a missing id becomes the literal '0' in the
            // command.
            Integer id = rs.getInt(1);
            Integer idRepresentante = rs.getInt(2);

            // The UPDATE is keyed only on codTabelaPreco. For rows (5, 12) then (5, 14), the first
            // command inserts table 5 with representative 12 if it is absent, and the second
            // rewrites that row to representative 14, so the last row for a table wins.
            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoRepresentante\" SET ";

            comando += montarParametro("codRepresentante", " = ");
            comando += montarVariavel(idRepresentante.toString(), " ");
            comando += "WHERE ";
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";

            comando += "INSERT INTO \"TabelaPrecoRepresentante\"(";
            comando += montarParametro("codTabelaPreco", ", ");
            comando += montarParametro("codRepresentante", " ) ");

            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
            comando += montarVariavel(idRepresentante.toString(), " ");
            // INSERT ... SELECT yields a row only when the CTE returned nothing, which turns the
            // two statements into insert-or-update within one command.
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }

        // The model carries a list of commands through setDados, where the find methods set a
        // single string through setComandoSql.
        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    public IntegradorModel findDadosBDMentorCliente(Date dataUltimaSincronizacao) {
        IntegradorModel integrador = new IntegradorModel();
        // Here the condition is reached through the client's representative: conditions owned by
        // the representative's person (t.id_pessoa = p.id_pessoa) are paired with every active
        // client that representative bills.
        String comando = "select distinct(t.id_TABELA_PRECOS_DINAMICA_COND), c.id_cliente "
                + " from Cliente c "
                + " inner join pessoa                       cp on cp.id_pessoa = c.id_pessoa"
                + " inner join cliente_faturamento          cf on cf.id_cliente = c.id_cliente"
                + " inner join representante                r on r.id_representante = cf.id_representante"
                + " inner join pessoa                       p on p.id_pessoa = r.id_pessoa "
                + " inner join TABELA_PRECOS_DINAMICA_COND  t on t.id_pessoa = p.id_pessoa"
                + " inner join tabela_preco_base            b on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " where cp.ativo = 1"
                + " and t.ativo = 1";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";

        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);

        return integrador;
    }

    public IntegradorModel findDadosBDMentorClienteGR(Date dataUltimaSincronizacao) {
        IntegradorModel integrador = new IntegradorModel();
        // Group variant: conditions assigned to the group of the representative's person are
        // paired with each active client of that representative, and duplicate pairs are kept.
        String comando = "select t.id_TABELA_PRECOS_DINAMICA_COND, c.id_cliente "
                + " from Cliente c "
                + " inner join pessoa                       cp on cp.id_pessoa = c.id_pessoa"
                + " inner join cliente_faturamento          cf on cf.id_cliente = c.id_cliente"
                + " inner join representante                r on r.id_representante = cf.id_representante"
                + " inner join pessoa                       p on p.id_pessoa = r.id_pessoa"
                + " inner join grupo_pessoas                g on g.id_grupo_pessoa = p.id_grupo_pessoas "
                + " inner join TABELA_PRECOS_DINAMICA_COND  t on t.id_grupo_pessoas = g.id_grupo_pessoa"
                + " inner join tabela_preco_base            b on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " where cp.ativo = 1"
                + " and t.ativo = 1";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";

        integrador.setComandoSql(comando);
        integrador.setTipo(ConstantsTipoComandoBD.SELECT);
        integrador.setMentorHorr(ConstantsIntegrador.MENTOR);

        return integrador;
    }

    public IntegradorModel putDadosBDHorrCliente(ResultSet rs) throws SQLException {

        List<String> comandos = new ArrayList<String>();

        while (rs.next()) {
            Integer idTabela = rs.getInt(1);
            Integer idCliente = rs.getInt(2);

            // The UPDATE matches on both codTabelaPreco and codCliente and writes back the same
            // values, so it only tells whether the pair exists. For row (7, 30), an existing pair
            // is left as it is; otherwise the INSERT adds it.
            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoCliente\" SET ";

            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(idCliente.toString(), ", ");
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(idTabela.toString(), " ");
            comando += "WHERE ";
            comando += montarParametro("codTabelaPreco", " = ");
            comando += montarVariavel(idTabela.toString(), " and ");
            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(idCliente.toString(), " ");
            comando += "returning * ) ";

            comando += "INSERT INTO \"TabelaPrecoCliente\"(";
            comando += montarParametro("codTabelaPreco", ", ");
            comando += montarParametro("codCliente", " ) ");

            comando += " SELECT ";
            comando += montarVariavel(idTabela.toString(), ", ");
            comando += montarVariavel(idCliente.toString(), " ");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }

        IntegradorModel integrador = new IntegradorModel();
        integrador.setTipo(ConstantsTipoComandoBD.UPDATE);
        integrador.setDados(comandos);
        integrador.setMentorHorr(ConstantsIntegrador.HORR);
        return integrador;
    }

    /**
     * Wraps a value in single quotes and appends the separator, so ("12", ", ") gives '12', ; the
     * text goes in as it is.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String resultado = "\'";
        resultado += texto;
        resultado += "\'";
        resultado += ultCaracter;
        return resultado;
    }

    /**
     * Wraps a column name in double quotes so PostgreSQL keeps its mixed case: codCliente stays
     * "codCliente" instead of folding to lowercase.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String resultado = "\"";
        resultado += texto;
        resultado += "\"";
        resultado += ultCaracter;
        return resultado;
    }
}
