/*
 * Builds the SQL that copies the company record from the source EMPRESA tables into the "Empresa"
 * table. findDadosBDMentor joins company, person, complement, address, city and state into one row
 * of fourteen fields. That query is optionally narrowed to company data changed after a given
 * time. putDadosBDHorr reads a result set with those fourteen columns by position, cleans and
 * upper-cases each text value, and builds one update-or-insert statement per row. The statement is
 * filled with a fixed person type of "J". The two methods share no state, so any change to the
 * select list must be mirrored in the positional reads and in both column lists of the generated
 * statement.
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

public class UtilEmpresa {

    //TAB MENTOR : EMPRESA
    //TAB HORR : Empresa
    public IntegradorModel findDadosBDMentor(Date dataUltimaSincronizacao) {
        IntegradorModel newModel = new IntegradorModel();
        // first 1 limits the result to a single row. Because every join is inner, a company with
        // no matching person, complement, address, city or state row is left out entirely.
        String comando = "select first 1 e.id_emp, p.nome, p.nome_fantasia, c.cnpj, c.inscricao_estadual,  ee.logradouro, ee.numero, ee.bairro, cid.descricao, ee.cep, uf.sigla, c.email_principal, c.site, c.fone1 " +
                "from EMPRESA e "
                + " inner join EMPRESA_DADOS ed on ed.id_empresa_dados = e.id_empresa_dados "
                + " inner join PESSOA p on p.id_pessoa =  e.id_pessoa "
                + "inner join COMPLEMENTO c on c.id_complemento = p.id_complemento "
                + "inner join ENDERECO ee on ee.id_endereco = p.id_endereco "
                + " inner join CIDADE cid on cid.id_cidade = ee.id_cidade "
                + "inner join UF  uf on uf.id_uf = cid.id_uf";

        // The filter checks only ed.data_atualizacao. A change recorded only in PESSOA, ENDERECO
        // or another joined table does not make the company qualify.
        if(dataUltimaSincronizacao != null) {
            String date = new DateUtil().formatarDataHoraComAspasSimples(dataUltimaSincronizacao);
            // No join is conditional, so the where clause can be appended after the last join
            // without further changes.
            comando = comando + " where ed.data_atualizacao > ";
            comando = comando + date;
            comando = comando + ";";
        }
        newModel.setComandoSql(comando);
        newModel.setTipo(ConstantsTipoComandoBD.SELECT);
        newModel.setMentorHorr(ConstantsIntegrador.MENTOR);
        return newModel;
    }

    public IntegradorModel putDadosBDHorr(ResultSet resultSet) throws SQLException {
        List<String> comandos = new ArrayList<>();

        while(resultSet.next()) {
            // Positions 1 to 14 follow the select list in order: id, name, trade name, CNPJ, state
            // registration, street, number, district, city, postal code, state, email, site,
            // phone.
            Integer id = resultSet.getInt(1);
            String nome = this.clearAndUpperCaseString(resultSet.getString(2));
            String nomeFantasia = this.clearAndUpperCaseString(resultSet.getString(3));
            // Every company is written with the person type "J", whatever the source holds.
            String tipoPessoa = "J";
            // Every text field, including CNPJ, email and site, goes through the same cleaning and
            // upper-casing. An email is therefore stored upper-cased.
            String cnpj = this.clearAndUpperCaseString(resultSet.getString(4));
            String inscEst = this.clearAndUpperCaseString(resultSet.getString(5));
            String logradouro = this.clearAndUpperCaseString(resultSet.getString(6));
            String numero = this.clearAndUpperCaseString(resultSet.getString(7));
            String bairro = this.clearAndUpperCaseString(resultSet.getString(8));
            String cidade = this.clearAndUpperCaseString(resultSet.getString(9));
            String cep = this.clearAndUpperCaseString(resultSet.getString(10));
            String uf = this.clearAndUpperCaseString(resultSet.getString(11));
            String email = this.clearAndUpperCaseString(resultSet.getString(12));
            String site = this.clearAndUpperCaseString(resultSet.getString(13));
            String fone = this.clearAndUpperCaseString(resultSet.getString(14));

            // The CTE sets fourteen columns on the row whose codEmpresa equals the id and returns
            // it. The INSERT below is skipped whenever that update matched a row, so one statement
            // covers both new and existing companies.
            String comando = "WITH upsert AS( UPDATE \"Empresa\" SET ";
            comando = comando + this.montarParametro("razaoSocial", " = ");
            comando = comando + this.montarVariavel(nome, ", ");
            comando = comando + this.montarParametro("nomeFantasia", " = ");
            comando = comando + this.montarVariavel(nomeFantasia, ", ");
            comando = comando + this.montarParametro("xTipoPessoa", " = ");
            comando = comando + this.montarVariavel(tipoPessoa, ", ");
            comando = comando + this.montarParametro("CNPJ", " = ");
            comando = comando + this.montarVariavel(cnpj, ", ");
            comando = comando + this.montarParametro("IE", " = ");
            comando = comando + this.montarVariavel(inscEst, ", ");
            comando = comando + this.montarParametro("logradouro", " = ");
            comando = comando + this.montarVariavel(logradouro, ", ");
            comando = comando + this.montarParametro("numero", " = ");
            comando = comando + this.montarVariavel(numero, ", ");
            comando = comando + this.montarParametro("bairro", " = ");
            comando = comando + this.montarVariavel(bairro, ", ");
            comando = comando + this.montarParametro("cidade", " = ");
            comando = comando + this.montarVariavel(cidade, ", ");
            comando = comando + this.montarParametro("cep", " = ");
            comando = comando + this.montarVariavel(cep, ", ");
            comando = comando + this.montarParametro("UF", " = ");
            comando = comando + this.montarVariavel(uf, ", ");
            comando = comando + this.montarParametro("email", " = ");
            comando = comando + this.montarVariavel(email, ", ");
            comando = comando + this.montarParametro("web", " = ");
            comando = comando + this.montarVariavel(site, ", ");
            comando = comando + this.montarParametro("fone", " = ");
            // Only this last pair ends in a space instead of a comma, so the SET list closes
            // cleanly before WHERE.
            comando = comando + this.montarVariavel(fone, " ");
            comando = comando + "WHERE ";
            comando = comando + this.montarParametro("codEmpresa", " = ");
            // The numeric id is emitted as a quoted literal such as '7', like every other value
            // built by montarVariavel.
            comando = comando + this.montarVariavel(id.toString(), " ");
            comando = comando + "returning * ) ";

            // The fifteen insert columns start with codEmpresa, which the SET list leaves out.
            // Their order must match the fifteen values selected below one for one. Adding a field
            // means editing the SET list, this column list and the value list together.
            comando = comando + "INSERT INTO \"Empresa\"(";
            comando = comando + this.montarParametro("codEmpresa", ", ");
            comando = comando + this.montarParametro("razaoSocial", ", ");
            comando = comando + this.montarParametro("nomeFantasia", ", ");
            comando = comando + this.montarParametro("xTipoPessoa", ", ");
            comando = comando + this.montarParametro("CNPJ", ", ");
            comando = comando + this.montarParametro("IE", ", ");
            comando = comando + this.montarParametro("logradouro", ", ");
            comando = comando + this.montarParametro("numero", ", ");
            comando = comando + this.montarParametro("bairro", ", ");
            comando = comando + this.montarParametro("cidade", ", ");
            comando = comando + this.montarParametro("cep", ", ");
            comando = comando + this.montarParametro("UF", ", ");
            // The extra space before the comma is whitespace only and does not change the SQL.
            comando = comando + this.montarParametro("email", " , ");
            comando = comando + this.montarParametro("web", ", ");
            // The closing parenthesis is appended here as the separator of the last column.
            comando = comando + this.montarParametro("fone", ") ");

            comando = comando + " SELECT ";
            // Values follow the insert column order exactly, starting with the id that the SET
            // list does not carry.
            comando = comando + this.montarVariavel(id.toString(), ", ");
            comando = comando + this.montarVariavel(nome, ", ");
            comando = comando + this.montarVariavel(nomeFantasia, ", ");
            comando = comando + this.montarVariavel(tipoPessoa, ", ");
            comando = comando + this.montarVariavel(cnpj, ", ");
            comando = comando + this.montarVariavel(inscEst, ", ");
            comando = comando + this.montarVariavel(logradouro, ", ");
            comando = comando + this.montarVariavel(numero, ", ");
            comando = comando + this.montarVariavel(bairro, ", ");
            comando = comando + this.montarVariavel(cidade, ", ");
            comando = comando + this.montarVariavel(cep, ", ");
            comando = comando + this.montarVariavel(uf, ", ");
            comando = comando + this.montarVariavel(email, ", ");
            comando = comando + this.montarVariavel(site, ", ");
            // The last value ends with a space so the NOT EXISTS clause stays separated from it.
            comando = comando + this.montarVariavel(fone, " ");

            comando = comando + "WHERE NOT EXISTS (SELECT 1 FROM upsert);";
            comandos.add(comando);
        }

        // The model is tagged UPDATE even though each statement may insert. An empty result set
        // still yields a model with an empty statement list.
        IntegradorModel newModel = new IntegradorModel();
        newModel.setTipo(ConstantsTipoComandoBD.UPDATE);
        newModel.setDados(comandos);
        newModel.setMentorHorr(ConstantsIntegrador.HORR);
        return newModel;
    }

    /**
     * Cleans the text with ClearUtil.clearSpecialCharacXML, then upper-cases it with toUpperCase,
     * which follows the default locale.
     */
    private String clearAndUpperCaseString(String string) {
        String texto = ClearUtil.clearSpecialCharacXML(string);
        return texto.toUpperCase();
    }

    /**
     * Quotes the value and doubles inner single quotes. For example, ("RUA D'ARCO", ", ") gives
     * 'RUA D''ARCO', . A null value becomes the quoted text 'null', because String.valueOf turns a
     * null reference into "null".
     */
    private String montarVariavel(String texto, String ultCaracter) {
        String resultado = "'";
        resultado = resultado + String.valueOf(texto).replace("'", "''");
        resultado = resultado + "'";

        resultado = resultado + ultCaracter;
        return resultado;
    }

    /**
     * Wraps a column name in double quotes so its mixed case is kept. For example, ("razaoSocial",
     * ", ") gives "razaoSocial", .
     */
    private String montarParametro(String texto, String ultCaracter) {
        String resultado = "\"";
        resultado = resultado + texto;
        resultado = resultado + "\"";

        resultado = resultado + ultCaracter;
        return resultado;
    }

}
