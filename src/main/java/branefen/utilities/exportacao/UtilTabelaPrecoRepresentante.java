/*
 * Syncs which per-person price tables belong to which sales representative from the Mentor
 * database to the Horr side. findDadosBDMentor builds a SELECT of distinct table/representative
 * pairs for people who are representatives. The caller runs it and passes the ResultSet to
 * putDadosBDHorr. For each pair, that method emits two statements in order: an upsert on
 * "TabelaPrecoRepresentante", then an update pointing the matching "Representante" row at that
 * table.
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

public class UtilTabelaPrecoRepresentante {

    /**
     * Keeps only base tables whose data_final is today or later. With a null sync date every pair
     * is returned; otherwise only person tables with data_atualizacao after that moment are
     * returned.
     */
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // The parentheses do not limit DISTINCT to one column. Duplicates are removed over the
        // whole pair, which putDadosBDHorr reads as columns 1 and 2.
        String comando = "select distinct(t.id_tabela_preco_pessoa), "
                + "c.id_representante "
                + "from TABELA_PRECO_PESSOA t "
                + " inner join tabela_preco_base b"
                + " on t.id_tabela_base = b.id_tabela_preco_base"
                + " inner join pessoa p on p.id_pessoa = t.id_pessoa"
                + " inner join representante c on c.id_pessoa = p.id_pessoa";

        String date = new DateUtil().formatarDataComAspasSimples(new Date());
        comando += " where b.data_final >= ";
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
     * Each row adds two commands, so the list holds twice as many entries as rows, and an empty
     * cursor yields an empty list. getInt returns 0 for SQL NULL.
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

            // The update matches only on codTabelaPreco, so every existing row for that table gets
            // the current representative. A table paired with several representatives ends holding
            // the one processed last.
            comando = comando + "WHERE ";
            comando = comando + montarParametro("codTabelaPreco", " = ");
            comando = comando + montarVariavel(id.toString(), " ");
            comando = comando + "returning * ) ";
            comando = comando + "INSERT INTO \"TabelaPrecoRepresentante\"(";

            // The insert runs only when the update above returned no row, which means the table
            // had no entry yet.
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

            // If no Representante row has this code, the update changes nothing and no row is
            // created for it.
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
     * Passes the text through ClearUtil.clearSpecialCharacXML and upper-cases the result.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Wraps the value in single quotes, so ids are sent as quoted text, for example '42'.
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String s = "'";
        s = s + texto;
        s = s + "'";
        s = s + ultCaracter;
        return s;
    }

    /**
     * Double quotes keep the camel-case identifiers in their exact case.
     */
    private String montarParametro(String texto, String ultCaracter) {
        String s = "\"";
        s = s + texto;
        s = s + "\"";
        s = s + ultCaracter;
        return s;
    }

    /**
     * A trimmed length of 11 gives "F" and any other length gives "J". A null argument throws
     * NullPointerException.
     */
    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11) {
            return "F";
        } else {
            return "J";
        }
    }

    /**
     * Returns nome when nomeFantasia is null, empty or blank.
     */
    private String getNomeFantasia(String nomeFantasia, String nome) {
        if ((nomeFantasia == null) || (nomeFantasia.trim().length() == 0)) {
            return nome;
        } else {
            return nomeFantasia;
        }
    }

}
