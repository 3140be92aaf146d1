/*
 * Links representatives to dynamic price tables, read through TABELA_PRECOS_DINAMICA_COND, for the
 * Horr database. Two query builders cover the two ways a condition reaches people.
 * findDadosBDMentor follows a condition that points directly at a person who is a representative.
 * findDadosBDMentorGR follows a condition that points at a group of people and reaches the
 * representative through each client's billing record. Both return base table id and
 * representative id in that column order, so putDadosBDHorr can take the ResultSet of either. For
 * each pair it emits an upsert on "TabelaPrecoRepresentante" and then an update of
 * "Representante".codTabelaPreco.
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

public class UtilTabelaPrecoRepresentanteDin {

    /**
     * Accepts only active conditions (t.ativo = 1) on a main base table (tabela_principal = 1)
     * whose data_final is today or later. A null sync date returns every pair; otherwise only
     * conditions updated after it are returned.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        //PEGA OS REPRESENTANTE DE TABELA DE PREÇO DINÂMICA PESSOA
        String comando = "select distinct(b.id_tabela_preco_base), "
                + "c.id_representante "
                + "from TABELA_PRECOS_DINAMICA_COND t "
                + " inner join tabela_preco_base b"
                + " on t.id_tabela_precos_base = b.id_tabela_preco_base"
                + " inner join pessoa p on p.id_pessoa = t.id_pessoa"
                + " inner join representante c on c.id_pessoa = p.id_pessoa"
                + " where t.ativo = 1 and b.tabela_principal = 1";

        // The date is appended as text with the quotes DateUtil supplies.
        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and t.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Follows the path from condition to group, to each person in the group, to that person's
     * client and billing record, to the representative on the record, so one condition can yield
     * several representatives. Unlike findDadosBDMentor, it does not filter on tabela_principal.
     */
    public IntegradorModel findDadosBDMentorGR(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        //PEGA OS REPRESENTANTE DE TABELA DE PREÇO DINÂMICA GRUPO PESSOAS
        String comando = "select distinct (b.id_tabela_preco_base), "
                + "                r.id_representante "
                + "                from TABELA_PRECOS_DINAMICA_COND t "
                + "                inner join tabela_preco_base b on t.id_tabela_precos_base = b.id_tabela_preco_base "
                + "                inner join grupo_pessoas g on g.id_grupo_pessoa = t.id_grupo_pessoas "
                + "                inner join pessoa p on p.id_grupo_pessoas = g.id_grupo_pessoa "
                + "                inner join cliente c on c.id_pessoa = p.id_pessoa "
                + "                inner join cliente_faturamento cf on cf.id_cliente_faturamento = c.id_cliente_faturamento "
                + "                inner join representante r on r.id_representante = cf.id_representante "
                + "                where t.ativo = 1";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " and b.data_final >= ";
        comando += date;
        comando += " ";
        // The semicolon is appended only when a previous sync date is given.
        if (dataUltimaSincronizacao != null) {
            date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and t.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    /**
     * Expects the table id in column 1 and the representative id in column 2, which fits both
     * queries. Each row produces two commands, and an empty cursor gives an empty list.
     */
    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        String comando;
        List<String> comandos = new ArrayList<>();
        while (rs.next()) {

            Integer id = rs.getInt(1);
            Integer idRepresentante = rs.getInt(2);
            //SE NÃO HOUVER ELE INSERE
            comando = "WITH upsert AS("
                    + " UPDATE \"TabelaPrecoRepresentante\" SET ";
            comando = comando + montarParametro("codRepresentante", " = ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");

            // The update key is table plus representative, so an existing pair is only rewritten
            // in place and other representatives of the same table are untouched. For example,
            // table 7 read with representatives 3 and 5 ends with two rows, (7,3) and (7,5).
            comando = comando + "WHERE ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " and ");
            comando = comando + montarParametro("codRepresentante", " = ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");

            comando = comando + "returning * ) ";
            comando = comando + "INSERT INTO \"TabelaPrecoRepresentante\"(";

            // The insert runs only when no row matched that pair, so each pair is stored at most
            // once by this statement.
            comando = comando + montarParametro("codTabelaPreco", ", ");
            comando = comando + montarParametro("codRepresentante", " ) ");

            comando = comando + " SELECT ";
            comando = comando + montarVariavel(id.toString(), ", ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");
            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);

            //O ABAIXO VAI ALTERAR QUAL A TABELA DE PRECO DE CADA REPRESENTANTE
            //O ÚLTIMO A FAZER O UPDATE É QUE DEFINE A TABELA PREÇO CORRETA.
            comando = "UPDATE \"Representante\" SET ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " ");

            // If no Representante row carries this code, the update affects nothing and no insert
            // follows for it.
            comando = comando + "WHERE ";
            comando = comando + montarParametro("codRepresentante", " = ");
            comando = comando + montarVariavel(idRepresentante.toString(), " ");
            comando = comando + "; ";
            comandos.add(comando);
        }
        IntegradorModel i = new IntegradorModel();
        i.setTipo(ConstantsTipoComandoBD.UPDATE);
        i.setDados(comandos);
        i.setMentorHorr(ConstantsIntegrador.HORR);
        return i;
    }

    /**
     * Wraps the text in single quotes and adds the separator, so 12 with ", " gives '12', and the
     * next piece follows.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        s = s + texto;
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Double quotes keep identifiers such as codRepresentante in their exact case.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }
}
