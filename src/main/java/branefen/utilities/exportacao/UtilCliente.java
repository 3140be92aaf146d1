/*
 * Syncs clients. findDadosBDMentor joins Cliente to pessoa, complemento and cliente_faturamento,
 * left-joins grupo_pessoas and keeps only active persons; the query is tagged SELECT and MENTOR.
 * putDadosBDHorr reads ten columns by position and emits one upsert per row on "Cliente", keyed by
 * codCliente and tagged UPDATE and HORR. The codes it writes for activity, association and
 * category are the same ids that UtilAtividade, UtilAssociacao and UtilCategoriaPessoa write as
 * their own keys. Name, trade name, document and state registration are cleaned and uppercased,
 * the person type is derived from the document's length, and two values are fixed.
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

public class UtilCliente {

    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel i = new IntegradorModel();
        // The ten columns are read by position 1 to 10 in putDadosBDHorr, so their order here must
        // stay in step with it. The left join means id_grupo_pessoa can be NULL.
        String comando = "select distinct(c.id_cliente), p.nome, p.nome_fantasia, cc.cnpj, cc.inscricao_estadual, cf.id_condicao_pagamento, cf.id_ramo_atividade, g.id_grupo_pessoa, cf.id_categoria_pessoa, cf.id_transportador from Cliente c  inner join pessoa p on p.id_pessoa = c.id_pessoa inner join complemento cc on cc.id_complemento = p.id_complemento  inner join cliente_faturamento cf on cf.id_cliente_faturamento = c.ID_CLIENTE_FATURAMENTO left  join grupo_pessoas g on p.id_grupo_pessoas = g.id_grupo_pessoa  where p.ativo = 1";

        // The date is compared only against Cliente's own data_atualizacao, so changes made only
        // in the joined tables are not picked up.
        if(dataUltimaSincronizacao != null){
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            comando += " and c.data_atualizacao > ";
            comando += date;
            comando += ";";
        }
        i.setComandoSql(comando);
        i.setTipo(ConstantsTipoComandoBD.SELECT);
        i.setMentorHorr(ConstantsIntegrador.MENTOR);
        return i;
    }

    public IntegradorModel putDadosBDHorr(ResultSet rs) throws SQLException {
        List comandos = new ArrayList();

        while(rs.next()) {
            Integer id = rs.getInt(1);
            String nome = clearAndUpperCaseString(rs.getString(2));
            // The raw trade name is tested for blankness before cleaning. The fallback nome has
            // already been cleaned and goes through cleaning a second time.
            String nomeFantasia = clearAndUpperCaseString(getNomeFantasia(rs.getString(3), nome));
            String cnpj = clearAndUpperCaseString(rs.getString(4));
            String inscEst = clearAndUpperCaseString(rs.getString(5));
            // Derived from the cleaned document, so its length is counted after cleaning.
            String tipoPessoa = getTipoPessoa(cnpj);
            Integer idCondPag = rs.getInt(6);
            Integer idRamoAtividade = rs.getInt(7);
            // getInt turns a NULL from the left join into 0, so a client with no group gets
            // codAssociacao '0'.
            Integer idClassifCliente = rs.getInt(8);
            Integer idCategoriaPessoa = rs.getInt(9);
            Integer idTransportador = rs.getInt(10);
            Integer codPeriodicidade = 3; //Periodicidade fixa para todos os clientes

            // The UPDATE sets 12 columns, with xNovo always 'N'. codTipoPagamento is not among
            // them, so existing clients keep their value and only inserted rows get '1'.
            String comando = "WITH upsert AS( UPDATE \"Cliente\" SET ";
            comando += montarParametro("razaoSocial", " = ");
            comando += montarVariavel(nome, ", ");
            comando += montarParametro("nomeFantasia", " = ");
            comando += montarVariavel(nomeFantasia, ", ");
            comando += montarParametro("xTipoPessoa", " = ");
            comando += montarVariavel(tipoPessoa, ", ");
            comando += montarParametro("xNovo", " = ");
            comando += montarVariavel("N", ", ");
            comando += montarParametro("CNPJ", " = ");
            comando += montarVariavel(cnpj, ", ");
            comando += montarParametro("IE", " = ");
            comando += montarVariavel(inscEst, ", ");
            comando += montarParametro("codCondicaoPagamento", " = ");
            comando += montarVariavel(idCondPag.toString(), ", ");
            comando += montarParametro("codAtividade", " = ");
            comando += montarVariavel(idRamoAtividade.toString(), ", ");
            comando += montarParametro("codAssociacao", " = ");
            comando += montarVariavel(idClassifCliente.toString(), ", ");
            comando += montarParametro("codCategoria", " = ");
            comando += montarVariavel(idCategoriaPessoa.toString(), ", ");
            comando += montarParametro("codTransportadora", " = ");
            comando += montarVariavel(idTransportador.toString(), ", ");
            comando += montarParametro("codPeriodicidade", " = ");
            comando += montarVariavel(codPeriodicidade.toString(), " ");
            comando += "WHERE ";
            comando += montarParametro("codCliente", " = ");
            comando += montarVariavel(id.toString(), " ");
            comando += "returning * ) ";
            // The INSERT lists 14 columns, and the SELECT below supplies 14 values in the same
            // order. A new column must be added to both at the same position.
            comando += "INSERT INTO \"Cliente\"(";
            comando += montarParametro("codCliente", ", ");
            comando += montarParametro("razaoSocial", ", ");
            comando += montarParametro("nomeFantasia", ", ");
            comando += montarParametro("xTipoPessoa", ", ");
            comando += montarParametro("xNovo", ", ");
            comando += montarParametro("CNPJ", ", ");
            comando += montarParametro("IE", ",");
            comando += montarParametro("codCondicaoPagamento", ", ");
            comando += montarParametro("codAtividade", ", ");
            comando += montarParametro("codAssociacao", ", ");
            comando += montarParametro("codCategoria", ", ");
            comando += montarParametro("codTransportadora", ", ");
            comando += montarParametro("codTipoPagamento", ", ");
            comando += montarParametro("codPeriodicidade", " ) ");
            comando += " SELECT ";
            comando += montarVariavel(id.toString(), ", ");
            comando += montarVariavel(nome, ", ");
            comando += montarVariavel(nomeFantasia, ", ");
            comando += montarVariavel(tipoPessoa, ", ");
            comando += montarVariavel("N", ", ");
            comando += montarVariavel(cnpj, ", ");
            comando += montarVariavel(inscEst, ", ");
            comando += montarVariavel(idCondPag.toString(), ", ");
            comando += montarVariavel(idRamoAtividade.toString(), ", ");
            comando += montarVariavel(idClassifCliente.toString(), ", ");
            comando += montarVariavel(idCategoriaPessoa.toString(), ",");
            comando += montarVariavel(idTransportador.toString(), ",");
            comando += montarVariavel("1", ","); //Cod Tipo Pagamento
            comando += montarVariavel(codPeriodicidade.toString(), "");
            comando += "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);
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

    private String montarVariavel(String texto, String ultCaracter){
        String s = "'";
        // aspas simples dobradas para o literal SQL
        s=s+(texto != null ? texto.replace("'", "''") : texto);
        s=s+"'";
        s=s+ultCaracter;
        return s;
    }

    private String montarParametro(String texto, String ultCaracter){
        String s = "\"";
        s=s+texto;
        s=s+"\"";
        s=s+ultCaracter;
        return s;
    }

    /**
     * A document of 11 characters after trimming gives "F". Any other length, such as 14 or 0,
     * gives "J".
     */
    private String getTipoPessoa(String cnpj) {
        if (cnpj.trim().length() == 11){
            return "F";
        } else {
            return "J";
        }
    }

    /**
     * Null, empty or all-space input falls back to nome, so "   " yields the company name.
     */
    private String getNomeFantasia(String nomeFantasia, String nome ) {
        if (nomeFantasia == null || nomeFantasia.trim().length() == 0){
            return nome;
        } else {
            return nomeFantasia;
        }
    }

}
