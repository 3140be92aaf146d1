/*
 * Builds SQL that copies price-table links to the HORR side in two independent pairs of calls.
 * findDadosBDMentorTabelaPrecoCliente and putDadosBDHorrTabelaPrecoCliente assign price tables to
 * representatives. findDadosBDMentorCliente and putDadosBDHorrCliente assign price tables to
 * clients. Each find method returns a SELECT tagged MENTOR, and its matching put method reads the
 * two columns by position. Each put method returns one upsert string per row in an IntegradorModel
 * of type UPDATE tagged HORR.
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

public class UtilTabelaPrecoClienteRepresentante {

    /**
     * Starts from each tabela_preco_pessoa attached to a client's person and takes the
     * representative from that client's billing record. Only persons with ativo = 1 are kept.
     */
    public IntegradorModel findDadosBDMentorTabelaPrecoCliente(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // DISTINCT applies to the whole select row; the parentheses do not limit it to the first
        // column. The second column is the representative id.
        String comando = "select distinct(t.id_tabela_preco_pessoa), r.id_representante  from TABELA_PRECO_PESSOA t "
                + " inner join tabela_preco_base b on t.id_tabela_base = b.id_tabela_preco_base"
                + " inner join pessoa p on p.id_pessoa = t.id_pessoa"
                + " inner join cliente c on c.id_pessoa = p.id_pessoa"
                + " inner join cliente_faturamento cf on cf.id_cliente_faturamento = c.id_cliente_faturamento"
                + " inner join representante r on r.id_representante = cf.id_representante"
                + " inner join pessoa pp on pp.id_pessoa = c.id_pessoa where pp.ativo = 1";

        // The current date from DateUtil is appended after >= as a finished literal, which leaves
        // out base tables whose data_final is earlier.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando = comando + " and b.data_final >= ";
        comando = comando + date;
        comando = comando + " ";

        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    // não estamos olhando se vai substituir ou se o cliente tem uma ou mais tabelas
    public IntegradorModel putDadosBDHorrTabelaPrecoCliente(ResultSet rs) throws SQLException {
        List comandos = new ArrayList<>();

        Integer id = 0;
        Integer idRepresentante = 0;

        while (rs.next()) {
            id = rs.getInt(1);
            idRepresentante = rs.getInt(2);

            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoRepresentante\" SET ";

            comando = comando + montarParametro("codRepresentante", " = ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");
            comando = comando + "WHERE ";

            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " ");

            comando = comando + "returning * ) ";

            comando = comando + "INSERT INTO "
                    + "\"TabelaPrecoRepresentante\"(";

            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("codRepresentante", " ) ");

            comando = comando + " SELECT ";

            comando = comando + montarVariavel(id.toString(), ", ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }

        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);
        return i;
    }

    // passa por cliente mesmo
    public IntegradorModel findDadosBDMentorCliente(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        String comando = "select distinct(t.id_tabela_preco_pessoa), c.id_cliente  from Cliente c "
                + " inner join pessoa              cp on cp.id_pessoa = c.id_pessoa"
                + " inner join cliente_faturamento cf on cf.id_cliente = c.id_cliente"
                + " inner join representante       r on r.id_representante = cf.id_representante"
                + " inner join pessoa              p on p.id_pessoa = r.id_pessoa "
                + " inner join tabela_preco_pessoa t on t.id_pessoa = p.id_pessoa"
                + " inner join tabela_preco_base   b on t.id_tabela_base = b.id_tabela_preco_base"
                + " where cp.ativo = 1";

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
     * An empty result set gives an empty list. Each row's two columns are read as table id and
     * client id, in that order.
     */
    public IntegradorModel putDadosBDHorrCliente(ResultSet rs) throws SQLException {
        List comandos = new ArrayList<>();

        Integer idTabela = 0;
        Integer idCliente = 0;

        while (rs.next()) {
            idTabela = rs.getInt(1);
            idCliente = rs.getInt(2);

            // The upsert is keyed on both codTabelaPreco and codCliente, so a client may hold
            // several tables. The UPDATE writes back the values it matched on and only decides
            // whether the INSERT runs. Example: table 4 and client 9 yield ... INSERT INTO
            // "TabelaPrecoCliente"("codTabelaPreco", "codCliente" )  SELECT '4', '9' WHERE NOT
            // EXISTS (SELECT 1 FROM upsert);
            String comando = "WITH upsert AS( UPDATE \"TabelaPrecoCliente\" SET ";

            comando = comando + montarParametro("codCliente", " = ");
            comando = comando + montarVariavel(idCliente.toString(), ", ");

            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(idTabela.toString(), " ");

            comando = comando + "WHERE ";

            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(idTabela.toString(), " and ");

            comando = comando + montarParametro("codCliente", " = ");
            comando = comando + montarVariavel(idCliente.toString(), " ");

            comando = comando + "returning * ) ";

            comando = comando + "INSERT INTO "
                    + "\"TabelaPrecoCliente\"(";

            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("codCliente", " ) ");

            comando = comando + " SELECT ";

            comando = comando + montarVariavel(idTabela.toString(), ", ");
            comando = comando + montarVariavel(idCliente.toString(), " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";

            comandos.add(comando);
        }

        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);
        return i;
    }

    /**
     * Puts texto in single quotes and appends the separator. For example, ("9", " ") gives '9'
     * followed by a space.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        s = s + texto;
        s = s + "'";
        s = s + ultCaracter;
        return s;

    }

    /**
     * Double-quotes the name so the mixed-case identifier is matched exactly, then appends the
     * separator.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;

    }

}
